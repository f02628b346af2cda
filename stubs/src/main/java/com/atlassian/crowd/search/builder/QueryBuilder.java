/* Stand-in for the Atlassian API, written for this project from its callers; not Atlassian code. */
package com.atlassian.crowd.search.builder;

import com.atlassian.crowd.embedded.api.SearchRestriction;
import com.atlassian.crowd.search.EntityDescriptor;
import com.atlassian.crowd.search.query.entity.EntityQuery;

/** Builds entity queries: {@code queryFor(type, descriptor).with(r).startingAt(i).returningAtMost(n)}. */
public final class QueryBuilder {
    private QueryBuilder() {
    }

    /** @return a query under construction */
    public static <T> PartialEntityQuery<T> queryFor(Class<T> returnType, EntityDescriptor entityDescriptor) {
        return new PartialEntityQuery<>();
    }

    /** A query that still lacks its maximum. */
    public static final class PartialEntityQuery<T> {
        private SearchRestriction restriction;

        private int startIndex;

        /** @return this, restricted by the tree */
        public PartialEntityQuery<T> with(SearchRestriction searchRestriction) {
            this.restriction = searchRestriction;
            return this;
        }

        /** @return this, starting at the index */
        public PartialEntityQuery<T> startingAt(int index) {
            this.startIndex = index;
            return this;
        }

        /** @return the finished query */
        public EntityQuery<T> returningAtMost(int maxResults) {
            return new EntityQuery<>(restriction, startIndex, maxResults);
        }
    }
}
