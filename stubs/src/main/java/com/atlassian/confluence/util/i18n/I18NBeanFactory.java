/* Stand-in for the Atlassian API, written for this project from its callers; not Atlassian code. */
package com.atlassian.confluence.util.i18n;

import java.util.Locale;

/** Makes i18n beans. */
public interface I18NBeanFactory {
    /** @return the bean for the locale */
    I18NBean getI18NBean(Locale locale);
}
