/* Stand-in for the Atlassian API, written for this project from its callers; not Atlassian code. */
package com.atlassian.confluence.user;

import java.util.Locale;

/** A user's Confluence settings. */
public interface ConfluenceUserPreferences {
    /** @return the chosen locale, or null for the default */
    Locale getLocale();
}
