/* Stand-in for the Atlassian API, written for this project from its callers; not Atlassian code. */
package com.atlassian.confluence.spaces;

import java.util.List;

/** Reads spaces. */
public interface SpaceManager {
    /** @return every space */
    List<Space> getAllSpaces();
}
