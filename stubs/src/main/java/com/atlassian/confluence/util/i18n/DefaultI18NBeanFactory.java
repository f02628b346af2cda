/* Stand-in for the Atlassian API, written for this project from its callers; not Atlassian code. */
package com.atlassian.confluence.util.i18n;

import java.util.Locale;

/** The fallback factory. */
public class DefaultI18NBeanFactory implements I18NBeanFactory {
    @Override
    public I18NBean getI18NBean(Locale locale) {
        return new I18NBean() {
        };
    }
}
