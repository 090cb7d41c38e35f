/*
 * Runtime-retained annotation with a required path and an optional flag that defaults to true;
 * XPortalPageRequest.redirect holds arrays of it.
 */
package com.inet.xportal.web.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface XPortalRedirect {

    String path();

    boolean optional() default true;
}
