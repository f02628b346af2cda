/* Stand-in for the Atlassian API, written for this project from its callers; not Atlassian code. */
package com.atlassian.crowd.search.query.entity.restriction;

/** A property of an entity that a restriction tests. */
public final class Property<T> {
    private final String propertyName;

    /** @param propertyName the property's name */
    public Property(String propertyName) {
        this.propertyName = propertyName;
    }

    /** @return the property's name */
    public String getPropertyName() {
        return propertyName;
    }
}
