/* Stand-in for the Atlassian API, written for this project from its callers; not Atlassian code. */
package com.atlassian.confluence.setup;

import java.io.File;

/** Knows where Confluence keeps its files. */
public interface BootstrapManager {
    /** @return the local home folder, or null when none is configured */
    File getConfiguredLocalHome();
}
