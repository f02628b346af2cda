/* Stand-in for the Atlassian API, written for this project from its callers; not Atlassian code. */
package com.atlassian.crowd.search;

/** Names the kind of entity a query is for. */
public final class EntityDescriptor {
    private static final EntityDescriptor USER = new EntityDescriptor();

    private EntityDescriptor() {
    }

    /** @return the descriptor of users */
    public static EntityDescriptor user() {
        return USER;
    }
}
