/*
 * Runtime-retained type annotation with three optional elements: secure defaults to empty, inherit
 * to true, and restrict to false.
 */
package com.inet.xportal.web.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface XPortalRESTfulRequest {

    String secure() default "";

    boolean inherit() default true;

    /**
     * 只针对application,不针对module
     */
    boolean restrict() default false;
}
