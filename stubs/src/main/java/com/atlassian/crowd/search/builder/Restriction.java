/* Stand-in for the Atlassian API, written for this project from its callers; not Atlassian code. */
package com.atlassian.crowd.search.builder;

import com.atlassian.crowd.search.query.entity.restriction.Property;
import com.atlassian.crowd.search.query.entity.restriction.PropertyRestriction;
import com.atlassian.crowd.search.query.entity.restriction.PropertyRestriction.MatchMode;

/** Builds a property restriction: {@code Restriction.on(property).containing(text)}. */
public final class Restriction<T> {
    private final Property<T> property;

    private Restriction(Property<T> property) {
        this.property = property;
    }

    /** @return a builder for restrictions on the property */
    public static <T> Restriction<T> on(Property<T> property) {
        return new Restriction<>(property);
    }

    /** @return a restriction that the property contains the text */
    public PropertyRestriction<T> containing(T value) {
        return new PropertyRestriction<>(property, MatchMode.CONTAINS, value);
    }

    /** @return a restriction that the property equals the value */
    public PropertyRestriction<T> exactlyMatching(T value) {
        return new PropertyRestriction<>(property, MatchMode.EXACTLY_MATCHES, value);
    }
}
