/* Stand-in for the Atlassian API, written for this project from its callers; not Atlassian code. */
package com.atlassian.confluence.user;

/** The user signed in for the request on this thread. */
public final class AuthenticatedUserThreadLocal {
    private static final ThreadLocal<ConfluenceUser> USER = new ThreadLocal<>();

    private AuthenticatedUserThreadLocal() {
    }

    /** @return the signed-in user, or null when anonymous */
    public static ConfluenceUser get() {
        return USER.get();
    }

    /** @param user the signed-in user, or null to sign out */
    public static void set(ConfluenceUser user) {
        USER.set(user);
    }
}
