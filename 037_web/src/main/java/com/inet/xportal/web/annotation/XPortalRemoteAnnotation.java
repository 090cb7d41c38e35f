/*
 * Runtime-retained type annotation that requires a proxy class; remote defaults to false when it
 * is omitted.
 */
package com.inet.xportal.web.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface XPortalRemoteAnnotation {

    Class<?> proxy();

    boolean remote() default false;
}
