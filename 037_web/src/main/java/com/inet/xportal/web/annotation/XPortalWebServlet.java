/*
 * Runtime-retained type annotation with a required urlPattern string; inherit defaults to false
 * and role to an empty string.
 */
package com.inet.xportal.web.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface XPortalWebServlet {

    String urlPattern();

    boolean inherit() default false;

    String role() default "";

}
