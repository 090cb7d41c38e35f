/*
 * Runtime-retained type annotation with a required result string and an optional uri that defaults
 * to the empty string.
 */
package com.inet.xportal.web.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface XPortalExceptionMapping {

    String result();

    String uri() default "";
}
