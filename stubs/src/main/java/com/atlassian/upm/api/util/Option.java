/* Stand-in for the Atlassian API, written for this project from its callers; not Atlassian code. */
package com.atlassian.upm.api.util;

import java.util.NoSuchElementException;

/** A value that may be absent. */
public final class Option<T> {
    private static final Option<?> NONE = new Option<>(null);

    private final T value;

    private Option(T value) {
        this.value = value;
    }

    /** @return an option with no value */
    @SuppressWarnings("unchecked")
    public static <T> Option<T> none() {
        return (Option<T>) NONE;
    }

    /** @return an option holding the value */
    public static <T> Option<T> some(T value) {
        return new Option<>(value);
    }

    /** @return true when a value is present */
    public boolean isDefined() {
        return value != null;
    }

    /** @return the value */
    public T get() {
        if (value == null) {
            throw new NoSuchElementException("none");
        }
        return value;
    }
}
