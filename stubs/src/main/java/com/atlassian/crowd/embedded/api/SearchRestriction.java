/* Stand-in for the Atlassian API, written for this project from its callers; not Atlassian code. */
package com.atlassian.crowd.embedded.api;

/** A node of a search's restriction tree. */
public interface SearchRestriction {
}
