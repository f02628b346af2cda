/* Stand-in for the Atlassian API, written for this project from its callers; not Atlassian code. */
package com.atlassian.crowd.embedded.api;

/** A user in a Crowd directory. */
public interface User {
    /** @return the user name */
    String getName();

    /** @return the display name */
    String getDisplayName();

    /** @return the email address */
    String getEmailAddress();

    /** @return true when the user is active */
    boolean isActive();

    /** @return the id of the user's directory */
    long getDirectoryId();
}
