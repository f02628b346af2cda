/* Stand-in for the Atlassian API, written for this project from its callers; not Atlassian code. */
package com.atlassian.user;

/** A group of users. */
public interface Group {
    /** @return the group's name */
    String getName();
}
