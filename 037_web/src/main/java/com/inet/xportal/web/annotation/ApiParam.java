/*
 * Runtime-retained type annotation that describes one parameter and is the element type of
 * XPortalOpenApi.parameters.
 */
package com.inet.xportal.web.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface ApiParam {

    String name();

    // With only name given, type is string and required is false.
    String type() default "string";

    boolean required() default false;

    String descriptioon() default "";

}
