/*
 * A runtime class annotation that names a datasource and its dimension fields. Its applications,
 * brief and expressions default to empty, and count defaults to true.
 */
package com.inet.xportal.thesis.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface OLAPAnnotation {

    String datasource();

    String[] applications() default {};

    String brief() default "";

    OLAPField[] dimensions();

    String[] expression() default {};

    boolean count() default true;

}
