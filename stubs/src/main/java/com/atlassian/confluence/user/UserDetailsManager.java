/* Stand-in for the Atlassian API, written for this project from its callers; not Atlassian code. */
package com.atlassian.confluence.user;

/** Holds user profile details; the plug-in only asks for it. */
public interface UserDetailsManager {
}
