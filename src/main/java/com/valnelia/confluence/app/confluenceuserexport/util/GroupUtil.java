/*
 * Reports whether a user belongs to at least one group in a set of group names. Names that resolve
 * to no group are skipped. An EntityException is logged and counts as no membership for that group
 * only.
 */
package com.valnelia.confluence.app.confluenceuserexport.util;

import com.atlassian.extras.common.log.Logger;
import com.atlassian.user.EntityException;
import com.atlassian.user.Group;
import com.atlassian.user.GroupManager;
import com.atlassian.user.User;

import java.util.Set;

public class GroupUtil {
    private static final Logger.Log LOGGER = Logger.getInstance(GroupUtil.class);

    public static boolean isUserInGroupSet(GroupManager groupManager, User user, Set<String> groups) {
        // A one-element array holds the flag because the lambda cannot assign a local variable.
        // Every group is still checked after a match.
        final boolean[] result = {false};

        groups.forEach(group -> {
            try {
                Group foundGroup = groupManager.getGroup(group);

                if(foundGroup != null && groupManager.hasMembership(foundGroup, user)) {
                    result[0] = true;
                }
            } catch (EntityException e) {
                // Only the exception's cause is logged, not the exception itself.
                LOGGER.error("Error determining group member ship: " + e.getCause());
            }
        });

        return result[0];
    }
}
