/* Stand-in for the Atlassian API, written for this project from its callers; not Atlassian code. */
package com.atlassian.confluence.security;

/** A kind of permission. */
public final class Permission {
    /** Permission to view. */
    public static final Permission VIEW = new Permission();

    private Permission() {
    }
}
