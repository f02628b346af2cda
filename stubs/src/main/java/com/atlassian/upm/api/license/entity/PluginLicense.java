/* Stand-in for the Atlassian API, written for this project from its callers; not Atlassian code. */
package com.atlassian.upm.api.license.entity;

/** An installed plug-in licence. */
public interface PluginLicense {
    /** @return true for an evaluation licence */
    boolean isEvaluation();

    /** @return true when the licence is valid */
    boolean isValid();
}
