/*
 * Runtime-retained type annotation with a required name; action defaults to a fully qualified
 * class name given as a string, and result defaults to tiles.
 */
package com.inet.xportal.web.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface XPortalModel {

    String name();

    String action() default "com.inet.xportal.web.action.AbstractBaseAction";

    String result() default "tiles";
}
