/* Stand-in for the Atlassian API, written for this project from its callers; not Atlassian code. */
package com.atlassian.sal.api.user;

import javax.servlet.http.HttpServletRequest;

/** Tells who makes a request and what roles they hold. */
public interface UserManager {
    /** @return the user of the current request, or null when anonymous */
    UserProfile getRemoteUser();

    /** @return the key of the request's user, or null when anonymous */
    UserKey getRemoteUserKey(HttpServletRequest request);

    /** @return true when the user is an administrator */
    boolean isAdmin(UserKey userKey);

    /** @return true when the user is a system administrator */
    boolean isSystemAdmin(UserKey userKey);
}
