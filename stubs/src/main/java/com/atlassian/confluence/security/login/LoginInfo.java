/* Stand-in for the Atlassian API, written for this project from its callers; not Atlassian code. */
package com.atlassian.confluence.security.login;

import java.util.Date;

/** A user's login record. */
public interface LoginInfo {
    /** @return the date of the last successful login, or null */
    Date getLastSuccessfulLoginDate();
}
