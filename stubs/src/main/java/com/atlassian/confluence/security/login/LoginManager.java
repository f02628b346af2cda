/* Stand-in for the Atlassian API, written for this project from its callers; not Atlassian code. */
package com.atlassian.confluence.security.login;

/** Keeps login records. */
public interface LoginManager {
    /** @return the user's login record, or null */
    LoginInfo getLoginInfo(String userName);
}
