package com.inet.xportal.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Indicates an annotation for site element.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface XPotalSiteElement {
    /**
     * Annotation parameter
     */ 
    String module();
    
    /**
     * Annotation parameter
     */
    String resource();
}
