/* Stand-in for the Atlassian API, written for this project from its callers; not Atlassian code. */
package com.atlassian.sal.api.user;

/** A user as SAL sees one. */
public interface UserProfile {
    /** @return the user's key */
    UserKey getUserKey();
}
