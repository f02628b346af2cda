/* Stand-in for the Atlassian API, written for this project from its callers; not Atlassian code. */
package com.atlassian.user;

/** Thrown when a user or group store cannot answer. */
public class EntityException extends Exception {
    /** @param message what went wrong */
    public EntityException(String message) {
        super(message);
    }
}
