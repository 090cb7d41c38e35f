/*
 * Runtime-retained method annotation whose three elements are all optional: page and application
 * default to empty strings, and master defaults to false.
 */
package com.inet.xportal.web.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface ConvergeAnnotation {
    String page() default "";

    String application() default "";

    boolean master() default false;
}
