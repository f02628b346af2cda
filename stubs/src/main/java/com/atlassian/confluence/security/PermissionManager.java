/* Stand-in for the Atlassian API, written for this project from its callers; not Atlassian code. */
package com.atlassian.confluence.security;

import com.atlassian.user.User;

/** Answers permission questions. */
public interface PermissionManager {
    /** The Confluence application itself, as a permission target. */
    Object TARGET_APPLICATION = new Object();

    /** @return true when the user holds the permission on the target */
    boolean hasPermission(User user, Permission permission, Object target);

    /** @return true when the user is a system administrator */
    boolean isSystemAdministrator(User user);

    /** @return true when the user is a Confluence administrator */
    boolean isConfluenceAdministrator(User user);
}
