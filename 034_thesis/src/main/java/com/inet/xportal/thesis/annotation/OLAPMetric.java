/*
 * An annotation that can only be nested, and it picks one required Aggregator.Metric type for the
 * metrics list of OLAPField.
 */
package com.inet.xportal.thesis.annotation;

import com.inet.xportal.thesis.biolap.Aggregator;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.ANNOTATION_TYPE)
public @interface OLAPMetric {

    Aggregator.Metric type();

}
