/*
 * Runtime-retained type annotation with a required type string and an optional scope that defaults
 * to empty.
 */
package com.inet.xportal.web.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface XPortalRestrictAction {

    String type();

    String scope() default "";
}
