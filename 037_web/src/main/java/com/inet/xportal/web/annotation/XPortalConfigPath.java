/*
 * Runtime-retained type annotation whose two string elements, name and path, both lack defaults
 * and so must be given at each use.
 */
package com.inet.xportal.web.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface XPortalConfigPath {
    String name();

    String path();
}
