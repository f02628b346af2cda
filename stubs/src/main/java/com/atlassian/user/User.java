/* Stand-in for the Atlassian API, written for this project from its callers; not Atlassian code. */
package com.atlassian.user;

/** A user of the atlassian-user API. */
public interface User {
    /** @return the user's name */
    String getName();
}
