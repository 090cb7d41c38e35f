/*
 * Annotation for types, kept at runtime; reference must be given, while attributes defaults to an
 * empty array.
 */
package com.inet.xportal.nosql.web.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface UserProfileAnnotation {
    String reference();

    String[] attributes() default {};
}
