package com.inet.xportal.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * XPortalRuleParameter indicates an annotation for XportalRule Parameter.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD})
public @interface XPortalRuleParameter {
    /**
     * Annotation parameter
     */
    String name();
}
