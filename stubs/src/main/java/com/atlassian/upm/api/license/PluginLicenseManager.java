/* Stand-in for the Atlassian API, written for this project from its callers; not Atlassian code. */
package com.atlassian.upm.api.license;

import com.atlassian.upm.api.license.entity.PluginLicense;
import com.atlassian.upm.api.util.Option;

/** Reads the plug-in's licence. */
public interface PluginLicenseManager {
    /** @return the installed licence, if any */
    Option<PluginLicense> getLicense();
}
