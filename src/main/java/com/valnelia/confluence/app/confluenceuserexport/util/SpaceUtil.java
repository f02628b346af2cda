/*
 * Returns true when the user has VIEW permission on at least one space in the list; an empty list
 * gives false.
 */
package com.valnelia.confluence.app.confluenceuserexport.util;

import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.user.User;

import java.util.List;

public class SpaceUtil {

    public static boolean isUserInSpaceSet(PermissionManager permissionManager, User user, List<Space> spaces) {

        // The array holder lets the lambda set the flag. The loop does not stop early, so every
        // space is checked.
        final boolean[] result = {false};

        spaces.forEach(space -> {
            if(permissionManager.hasPermission(user, Permission.VIEW, space)) {
                result[0] = true;
            }
        });

        return result[0];
    }
}
