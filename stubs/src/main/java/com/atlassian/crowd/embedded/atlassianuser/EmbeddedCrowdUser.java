/* Stand-in for the Atlassian API, written for this project from its callers; not Atlassian code. */
package com.atlassian.crowd.embedded.atlassianuser;

import com.atlassian.user.User;

/** An atlassian-user view of a Crowd user. */
public interface EmbeddedCrowdUser extends User {
    /** @return true when the user is active */
    boolean isActive();
}
