package com.inet.xportal.protocol.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Dang ky nha cung cap dich vu.
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE })
public @interface SmsAnnotation {

	// name and brand return extra info.
	String name();

	// Brand may be left empty.
	String brand() default "";

	// Unlike the payment and post office annotations, price defaults to 300 rather than 0.
	float price() default 300;

	String currency() default "VND";

}
