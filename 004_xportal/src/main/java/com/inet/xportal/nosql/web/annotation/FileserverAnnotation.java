/*
 * Annotation for types, kept at runtime and holding file-server settings; every attribute has a
 * default, so it can be applied bare.
 */
package com.inet.xportal.nosql.web.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface FileserverAnnotation {

    /**
     * Empty unless set.
     */
    int[] matrix() default {};

    boolean square() default true;

    String align() default "center";

    boolean media() default true;

    int partition() default 0;

    int optimize() default 0;
}
