/* Stand-in for the Atlassian API, written for this project from its callers; not Atlassian code. */
package com.atlassian.crowd.embedded.api;

/** A user directory. */
public interface Directory {
    /** @return the directory's name */
    String getName();
}
