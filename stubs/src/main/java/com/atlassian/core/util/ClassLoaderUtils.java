/* Stand-in for the Atlassian API, written for this project from its callers; not Atlassian code. */
package com.atlassian.core.util;

import java.io.InputStream;

/** Loads resources. */
public final class ClassLoaderUtils {
    private ClassLoaderUtils() {
    }

    /** @return the resource from the calling class's loader, or from the thread's, or null */
    public static InputStream getResourceAsStream(String name, Class<?> callingClass) {
        InputStream stream = callingClass.getClassLoader().getResourceAsStream(name);
        return stream != null ? stream : Thread.currentThread().getContextClassLoader().getResourceAsStream(name);
    }
}
