/*
 * Runtime-retained type annotation that holds a required expression string, an optional
 * ScheduleParam array, and three boolean flags that default to false.
 */
package com.inet.xportal.web.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface XPortalCronExpression {

    String expression();

    ScheduleParam[] params() default {};

    boolean overdue() default false;

    boolean cluster() default false;

    boolean variant() default false;

    // The default is -1 rather than 0, so an explicit 0 differs from leaving the element unset.
    int startAt() default -1;
}
