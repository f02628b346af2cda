/* Stand-in for the Atlassian API, written for this project from its callers; not Atlassian code. */
package com.atlassian.confluence.util.i18n;

/** Translated texts for one locale; the plug-in calls none of its members. */
public interface I18NBean {
}
