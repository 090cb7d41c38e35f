/*
 * Runtime-retained method annotation with four optional elements: inherit and roleInherit default
 * to true, everyone to false, and category to an empty string.
 */
package com.inet.xportal.web.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface ExposeAnnotation {
    boolean inherit() default true;
    String category() default "";
    boolean everyone() default false;
    boolean roleInherit() default true;
}
