/* Stand-in for the Atlassian API, written for this project from its callers; not Atlassian code. */
package com.atlassian.confluence.core;

import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;

/** Base of Confluence's xwork actions. */
public class ConfluenceActionSupport {
    /** The result of an action that succeeded. */
    public static final String SUCCESS = "success";

    /** The result of an action that failed. */
    public static final String ERROR = "error";

    /** Set by the host for every action. */
    protected PermissionManager permissionManager;

    /** @param permissionManager the host's permission manager */
    public void setPermissionManager(PermissionManager permissionManager) {
        this.permissionManager = permissionManager;
    }

    /** @return the user signed in for this request, or null */
    public ConfluenceUser getAuthenticatedUser() {
        return AuthenticatedUserThreadLocal.get();
    }

    /** @return the result of showing the action's input */
    public String doDefault() {
        return SUCCESS;
    }

    /** @return the result of running the action */
    public String execute() {
        return SUCCESS;
    }
}
