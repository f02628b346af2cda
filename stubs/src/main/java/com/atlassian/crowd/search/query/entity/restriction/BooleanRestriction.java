/* Stand-in for the Atlassian API, written for this project from its callers; not Atlassian code. */
package com.atlassian.crowd.search.query.entity.restriction;

import com.atlassian.crowd.embedded.api.SearchRestriction;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** A branch of the restriction tree: its children joined by AND or OR. */
public final class BooleanRestriction implements SearchRestriction {
    /** How the children are joined. */
    public enum BooleanLogic { AND, OR }

    private final BooleanLogic booleanLogic;

    private final List<SearchRestriction> restrictions;

    /**
     * @param booleanLogic how the children are joined
     * @param restrictions the children
     */
    public BooleanRestriction(BooleanLogic booleanLogic, Collection<? extends SearchRestriction> restrictions) {
        this.booleanLogic = booleanLogic;
        this.restrictions = new ArrayList<>(restrictions);
    }

    /** @return how the children are joined */
    public BooleanLogic getBooleanLogic() {
        return booleanLogic;
    }

    /** @return the children */
    public List<SearchRestriction> getRestrictions() {
        return restrictions;
    }
}
