/*
 * Runtime-retained annotation placed on fields rather than on types or methods; its single pattern
 * element defaults to an empty string.
 */
package com.inet.xportal.web.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface PersistenceClass {

    /**
     * 模式
     */
    String pattern() default "";
}
