/* Stand-in for the Atlassian API, written for this project from its callers; not Atlassian code. */
package com.atlassian.crowd.embedded.api;

import com.atlassian.crowd.search.query.entity.EntityQuery;

/** Searches the user directories. */
public interface CrowdService {
    /** @return the entities that match the query, within its start index and maximum */
    <T> Iterable<T> search(EntityQuery<T> query);
}
