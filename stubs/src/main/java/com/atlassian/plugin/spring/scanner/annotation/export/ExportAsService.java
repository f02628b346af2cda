/* Stand-in for the Atlassian API, written for this project from its callers; not Atlassian code. */
package com.atlassian.plugin.spring.scanner.annotation.export;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a component that the plug-in offers to others under the given interfaces. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ExportAsService {
    /** @return the interfaces offered */
    Class<?>[] value() default {};
}
