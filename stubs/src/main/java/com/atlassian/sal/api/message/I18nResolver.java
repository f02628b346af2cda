/* Stand-in for the Atlassian API, written for this project from its callers; not Atlassian code. */
package com.atlassian.sal.api.message;

/** Translates i18n keys. */
public interface I18nResolver {
    /** @return the text of the key */
    String getText(String key);
}
