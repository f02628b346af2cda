/* Stand-in for the Atlassian API, written for this project from its callers; not Atlassian code. */
package com.atlassian.confluence.spaces;

/** A Confluence space. */
public class Space {
    private String key;

    private String name;

    /** @return the space key */
    public String getKey() {
        return key;
    }

    /** @return the space name */
    public String getName() {
        return name;
    }
}
