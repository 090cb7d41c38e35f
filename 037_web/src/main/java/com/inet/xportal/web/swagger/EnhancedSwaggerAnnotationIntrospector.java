/*
 * Makes Jackson take a Swagger model class's root name from its @ApiModel value when that
 * annotation is present. Otherwise it falls back to the root name lookup of the standard Swagger
 * annotation introspector it extends.
 */
package com.inet.xportal.web.swagger;

import com.fasterxml.jackson.databind.PropertyName;
import com.fasterxml.jackson.databind.introspect.AnnotatedClass;

import io.swagger.annotations.ApiModel;
import io.swagger.jackson.SwaggerAnnotationIntrospector;

/**
 * 扩展的Swagger Model注释解析器，若类定义了Swagger的@ApiModel注解，则以其value作为根名称，否则沿用父类的解析
 */
public class EnhancedSwaggerAnnotationIntrospector extends SwaggerAnnotationIntrospector {

    private static final long serialVersionUID = 515412212511296604L;

    /**
     * {@inheritDoc}
     */
    @Override public PropertyName findRootName(AnnotatedClass ac) {
        ApiModel am = ac.getAnnotation(ApiModel.class);
        if (null != am)
            return new PropertyName(am.value());
        else return super.findRootName(ac);
    }

}
