/*
 * Runtime-retained type annotation whose optional clazz element defaults to the XPortalEvent type
 * itself, because a Class element cannot default to null.
 */
package com.inet.xportal.web.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface XPortalEvent {

    Class<?> clazz() default XPortalEvent.class;
}
