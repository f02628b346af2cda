/* Stand-in for the Atlassian API, written for this project from its callers; not Atlassian code. */
package com.atlassian.crowd.model.user;

import com.atlassian.crowd.embedded.api.User;

import java.util.Date;

/** A user that knows when it was created and last updated. */
public interface TimestampedUser extends User {
    /** @return when the user was created */
    Date getCreatedDate();

    /** @return when the user was last updated */
    Date getUpdatedDate();
}
