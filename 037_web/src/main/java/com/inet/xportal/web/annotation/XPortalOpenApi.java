/*
 * Runtime-retained type annotation whose path defaults to empty, consumes to form-encoded,
 * produces to JSON, array to false, and parameters to no ApiParam entries.
 */
package com.inet.xportal.web.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface XPortalOpenApi {

    String path() default "";

    String consumes() default "application/x-www-form-urlencoded";

    String produces() default "application/json";

    ApiParam[] parameters() default {};

    boolean array() default false;

    // This is the only element without a default, so each use must name a response class.
    Class<?> responseClzz();
}
