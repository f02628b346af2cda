/* Stand-in for the Atlassian API, written for this project from its callers; not Atlassian code. */
package com.atlassian.sal.api.pluginsettings;

/** Makes plug-in settings stores; the plug-in calls none of its members. */
public interface PluginSettingsFactory {
}
