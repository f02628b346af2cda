/* Stand-in for the Atlassian API, written for this project from its callers; not Atlassian code. */
package com.atlassian.user;

import com.atlassian.user.search.page.Pager;

/** Reads groups and memberships. */
public interface GroupManager {
    /** @return every group */
    Pager<Group> getGroups() throws EntityException;

    /** @return the groups the user belongs to */
    Pager<Group> getGroups(User user) throws EntityException;

    /** @return the named group, or null */
    Group getGroup(String groupName) throws EntityException;

    /** @return true when the user is a member of the group */
    boolean hasMembership(Group group, User user) throws EntityException;
}
