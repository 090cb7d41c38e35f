/*
 * Runtime-retained type annotation with one optional role string, which defaults to empty when the
 * element is omitted at the use site.
 */
package com.inet.xportal.web.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface XPortalPathSecured {

    /**
     * 角色
     */
    String role() default "";
}
