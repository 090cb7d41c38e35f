package com.inet.xportal.nosql.web.annotation;

import com.inet.xportal.nosql.web.bo.LetterTemplateBO;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation for File Template Reference initialize.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface TemplateAnnotation {
    /**
     * Template file resource references.
     *
     * @return          Reference definition
     */
    String[] resource();

    /**
     * Record scope of the template reference.
     *
     * @return          Scope to be running
     */
    int scope() default 0;

    /**
     * Service type handling the template reference.
     *
     * @return          Template Reference Service Type
     */
    Class<?> service() default LetterTemplateBO.class;
}
