package com.inet.xportal.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * XPortalRuleBusiness indicates an annotation for business.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface XPortalRuleBusiness {
    /**
     * Annotation parameter
     */ 
    String name();
    
    /**
     * Annotation parameter
     */
    String description();
}
