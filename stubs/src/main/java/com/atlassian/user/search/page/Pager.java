/* Stand-in for the Atlassian API, written for this project from its callers; not Atlassian code. */
package com.atlassian.user.search.page;

import java.util.List;

/** Pages through a result. */
public interface Pager<T> {
    /** @return the index of the current page */
    int getIndex();

    /** @return true when the current page is the last one */
    boolean onLastPage();

    /** @return the items of the current page */
    List<T> getCurrentPage();

    /** @param index the page to move to */
    void skipTo(int index);
}
