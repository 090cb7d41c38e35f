/*
 * Runtime-retained annotation allowed on types and on other annotation types;
 * XPortalDataService.triggerBy holds arrays of it, and only service is required.
 */
package com.inet.xportal.web.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE, ElementType.ANNOTATION_TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface TriggerService {

    String service();

    String application() default "";

    String callback() default "";
}
