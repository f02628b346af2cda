/* Stand-in for the Atlassian API, written for this project from its callers; not Atlassian code. */
package com.atlassian.crowd.manager.directory;

import com.atlassian.crowd.embedded.api.Directory;
import com.atlassian.crowd.exception.DirectoryNotFoundException;

/** Reads user directories. */
public interface DirectoryManager {
    /** @return the directory with that id */
    Directory findDirectoryById(long directoryId) throws DirectoryNotFoundException;
}
