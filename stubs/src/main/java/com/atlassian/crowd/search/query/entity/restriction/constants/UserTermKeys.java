/* Stand-in for the Atlassian API, written for this project from its callers; not Atlassian code. */
package com.atlassian.crowd.search.query.entity.restriction.constants;

import com.atlassian.crowd.search.query.entity.restriction.Property;

/** The user properties a search can test. */
public final class UserTermKeys {
    /** The user name. */
    public static final Property<String> USERNAME = new Property<>("name");

    /** The email address. */
    public static final Property<String> EMAIL = new Property<>("email");

    /** The display name. */
    public static final Property<String> DISPLAY_NAME = new Property<>("displayName");

    /** Whether the user is active. */
    public static final Property<Boolean> ACTIVE = new Property<>("active");

    private UserTermKeys() {
    }
}
