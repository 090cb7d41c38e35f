/*
 * Runtime-visible annotation for types that lists, through types(), the asset types a reader class
 * handles.
 */
package com.inet.xportal.sphere.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface AssetReaderAnnotation {
    String [] types();
}
