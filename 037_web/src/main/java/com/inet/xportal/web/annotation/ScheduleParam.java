/*
 * Runtime-retained name and value pair where name is required and value defaults to empty;
 * XPortalCronExpression.params holds arrays of it.
 */
package com.inet.xportal.web.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface ScheduleParam {

    String name();

    String value() default "";
}
