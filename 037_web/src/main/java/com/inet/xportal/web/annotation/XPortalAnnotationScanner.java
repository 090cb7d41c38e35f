/*
 * Runtime-retained type annotation with a required annotations string array, a float order that
 * defaults to 1000.0, and afterCreated, which defaults to false.
 */
package com.inet.xportal.web.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface XPortalAnnotationScanner {

    String[] annotations();

    float order() default 1000.0f;

    boolean afterCreated() default false;
}
