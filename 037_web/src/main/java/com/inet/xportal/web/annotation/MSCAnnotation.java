/*
 * Runtime-retained type annotation with no defaults, so each use must supply both a name array and
 * a business class.
 */
package com.inet.xportal.web.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface MSCAnnotation {

    String[] name();

    Class<?> business();

}
