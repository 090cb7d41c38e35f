/*
 * Annotation for types, kept at runtime and carrying a single boolean switch.
 */
package com.inet.xportal.nosql.web.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface DataSSFolder {
    /**
     * Defaults to true, so a bare annotation means enabled.
     */
    boolean enabled() default true;
}
