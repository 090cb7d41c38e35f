/*
 * Runtime-retained type annotation holding a required string array named module; an empty array
 * literal still satisfies it.
 */
package com.inet.xportal.web.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface XPortalDependency {

    String[] module();
}
