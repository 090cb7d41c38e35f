/*
 * Runtime-retained type annotation whose single boolean, global, defaults to false, so a bare use
 * reads as false.
 */
package com.inet.xportal.web.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface XPortalWAFAction {

    boolean global() default false;
}
