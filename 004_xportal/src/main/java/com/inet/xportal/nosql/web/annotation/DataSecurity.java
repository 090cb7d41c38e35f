/*
 * Annotation for types, kept at runtime, naming an owner plus firm and category values.
 */
package com.inet.xportal.nosql.web.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface DataSecurity {
    String firm() default "smartcloud";

    /**
     * Has no default, so every use must supply it.
     */
    String owner();

    String category() default "system";
}
