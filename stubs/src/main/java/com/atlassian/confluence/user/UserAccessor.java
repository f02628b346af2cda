/* Stand-in for the Atlassian API, written for this project from its callers; not Atlassian code. */
package com.atlassian.confluence.user;

import com.atlassian.user.User;

/** Looks up Confluence users and their settings. */
public interface UserAccessor {
    /** @return the user, or null when there is none of that name */
    ConfluenceUser getUserByName(String name);

    /** @return the user's settings */
    ConfluenceUserPreferences getConfluenceUserPreferences(User user);
}
