/*
 * Provides two static checks: whether a user key belongs to an admin or system admin, and whether
 * a user is an embedded Crowd user that is active.
 */
package com.valnelia.confluence.app.confluenceuserexport.util;

import com.atlassian.crowd.embedded.atlassianuser.EmbeddedCrowdUser;
import com.atlassian.sal.api.user.UserKey;
import com.atlassian.sal.api.user.UserManager;
import com.atlassian.user.User;

public class UserUtil {
    public static boolean isUserInConfluenceAdministratorGroup(UserManager userManager, UserKey userKey) {
        return userManager.isAdmin(userKey) || userManager.isSystemAdmin(userKey);
    }

    public static boolean isCrowdUserAndActive(User user) {

        // Any other User implementation, and null, yields false, because instanceof fails for
        // both.
        if(user instanceof EmbeddedCrowdUser) {
            EmbeddedCrowdUser crowdUser = (EmbeddedCrowdUser)user;

            return crowdUser.isActive();
        } else
            return false;
    }
}
