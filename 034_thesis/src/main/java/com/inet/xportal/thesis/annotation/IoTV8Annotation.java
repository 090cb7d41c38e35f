/*
 * Marks classes with one required name, and it stays readable by reflection at run time.
 */
package com.inet.xportal.thesis.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface IoTV8Annotation {

    String name();
}
