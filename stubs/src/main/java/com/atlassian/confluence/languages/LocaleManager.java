/* Stand-in for the Atlassian API, written for this project from its callers; not Atlassian code. */
package com.atlassian.confluence.languages;

import com.atlassian.user.User;

import java.util.Locale;

/** Tells which locale a user sees. */
public interface LocaleManager {
    /** @return the user's locale */
    Locale getLocale(User user);
}
