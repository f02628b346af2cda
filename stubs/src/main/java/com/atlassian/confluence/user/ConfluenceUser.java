/* Stand-in for the Atlassian API, written for this project from its callers; not Atlassian code. */
package com.atlassian.confluence.user;

import com.atlassian.user.User;

/** A Confluence user. */
public interface ConfluenceUser extends User {
}
