/* Stand-in for the Atlassian API, written for this project from its callers; not Atlassian code. */
package com.atlassian.crowd.search.builder;

import com.atlassian.crowd.embedded.api.SearchRestriction;
import com.atlassian.crowd.search.query.entity.restriction.BooleanRestriction;
import com.atlassian.crowd.search.query.entity.restriction.BooleanRestriction.BooleanLogic;

import java.util.Collection;

/** Joins restrictions. */
public final class Combine {
    private Combine() {
    }

    /** @return a restriction that holds when any of the given ones does */
    public static BooleanRestriction anyOf(Collection<? extends SearchRestriction> restrictions) {
        return new BooleanRestriction(BooleanLogic.OR, restrictions);
    }

    /** @return a restriction that holds when all of the given ones do */
    public static BooleanRestriction allOf(Collection<? extends SearchRestriction> restrictions) {
        return new BooleanRestriction(BooleanLogic.AND, restrictions);
    }
}
