/* Stand-in for the Atlassian API, written for this project from its callers; not Atlassian code. */
package com.atlassian.crowd.search.query.entity;

import com.atlassian.crowd.embedded.api.SearchRestriction;

/** A search for entities: a restriction tree, a start index and a maximum. */
public final class EntityQuery<T> {
    /** A maximum that means no limit. */
    public static final int ALL_RESULTS = -1;

    private final SearchRestriction searchRestriction;

    private final int startIndex;

    private final int maxResults;

    /**
     * @param searchRestriction the restriction tree
     * @param startIndex the index of the first result
     * @param maxResults the most results, or ALL_RESULTS
     */
    public EntityQuery(SearchRestriction searchRestriction, int startIndex, int maxResults) {
        this.searchRestriction = searchRestriction;
        this.startIndex = startIndex;
        this.maxResults = maxResults;
    }

    /** @return the restriction tree */
    public SearchRestriction getSearchRestriction() {
        return searchRestriction;
    }

    /** @return the index of the first result */
    public int getStartIndex() {
        return startIndex;
    }

    /** @return the most results, or ALL_RESULTS */
    public int getMaxResults() {
        return maxResults;
    }
}
