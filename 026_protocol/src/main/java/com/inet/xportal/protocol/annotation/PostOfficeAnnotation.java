/*
 * Marks a class at runtime as a post office, with a required name and a price that defaults to 0
 * in the currency "VND".
 */
package com.inet.xportal.protocol.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Post office annotation
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE })
public @interface PostOfficeAnnotation {

	String name();

	float price() default 0;

	String currency() default "VND";
}
