/* Stand-in for the Atlassian API, written for this project from its callers; not Atlassian code. */
package com.atlassian.crowd.exception;

/** Thrown for an unknown directory. */
public class DirectoryNotFoundException extends Exception {
    /** @param directoryId the id that was not found */
    public DirectoryNotFoundException(long directoryId) {
        super("Directory not found: " + directoryId);
    }
}
