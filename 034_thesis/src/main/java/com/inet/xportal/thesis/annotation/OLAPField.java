/*
 * Describes one dimension that can only be nested in another annotation: a required field name,
 * plus optional filters, a Druid value type defaulting to STRING, a multi-value setting and
 * metrics.
 */
package com.inet.xportal.thesis.annotation;

import io.druid.data.input.impl.DimensionSchema;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.ANNOTATION_TYPE)
public @interface OLAPField {

    String field();

    String[] filter() default {};

    DimensionSchema.ValueType type() default DimensionSchema.ValueType.STRING;

    String multiValue() default "";

    OLAPMetric[] metrics() default {};

}
