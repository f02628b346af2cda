/* Stand-in for the Atlassian API, written for this project from its callers; not Atlassian code. */
package com.atlassian.sal.api.user;

/** The key that identifies a user. */
public final class UserKey {
    private final String stringValue;

    /** @param stringValue the key's text */
    public UserKey(String stringValue) {
        this.stringValue = stringValue;
    }

    /** @return the key's text */
    public String getStringValue() {
        return stringValue;
    }
}
