/*
 * Runtime-retained type annotation describing a page request through a URI, routing strings,
 * boolean switches and integer levels. Class names for model and action are given as strings, not
 * Class literals.
 */
package com.inet.xportal.web.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface XPortalPageRequest {

    // This is the only element without a default, so a bare use must still set uri.
    String uri();

    String pattern() default "";

    String module() default "xportal";

    boolean transaction() default false;

    boolean dispatch() default true;

    boolean oauth() default false;

    boolean inherit() default false;

    boolean postMethod() default false;

    // Takes XPortalRedirect entries, each with its own path and optional flag; the empty default
    // means no redirects.
    XPortalRedirect[] redirect() default {};

    String action() default "";

    String result() default "";

    // The default is a fully qualified class name kept as text, so a wrong name is not caught when
    // the code compiles.
    String model() default "com.inet.xportal.web.model.BaseRequestModel";

    String secure() default "";

    String authType() default "";

    String widget() default "";

    /**
     * ExposeLevel
     */
    int expose() default 0;

    /**
     * 默认不采用短地址，true，显示短地址
     */
    boolean shortcut() default false;

    /**
     * 对应的服务
     */
    String[] service() default {};

    /**
     * 过滤XSS的安全级别，默认0，大于1表现越严格
     */
    int xssLevel() default 0;
}
