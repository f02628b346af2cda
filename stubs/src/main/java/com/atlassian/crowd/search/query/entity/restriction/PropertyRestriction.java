/* Stand-in for the Atlassian API, written for this project from its callers; not Atlassian code. */
package com.atlassian.crowd.search.query.entity.restriction;

import com.atlassian.crowd.embedded.api.SearchRestriction;

/** A leaf of the restriction tree: one property tested against one value. */
public final class PropertyRestriction<T> implements SearchRestriction {
    /** How the value is compared. */
    public enum MatchMode { EXACTLY_MATCHES, CONTAINS }

    private final Property<T> property;

    private final MatchMode matchMode;

    private final T value;

    /**
     * @param property the property tested
     * @param matchMode how it is compared
     * @param value the value compared with
     */
    public PropertyRestriction(Property<T> property, MatchMode matchMode, T value) {
        this.property = property;
        this.matchMode = matchMode;
        this.value = value;
    }

    /** @return the property tested */
    public Property<T> getProperty() {
        return property;
    }

    /** @return how the value is compared */
    public MatchMode getMatchMode() {
        return matchMode;
    }

    /** @return the value compared with */
    public T getValue() {
        return value;
    }
}
