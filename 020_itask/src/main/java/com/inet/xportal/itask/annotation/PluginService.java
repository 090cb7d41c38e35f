/*
 * Runtime-visible class annotation that tags a service with a plugin name, "SYSTEM" unless set,
 * and a required service type.
 */
package com.inet.xportal.itask.annotation;

import com.inet.xportal.itask.data.PluginServiceType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface PluginService {
    String plugin() default "SYSTEM";

    PluginServiceType type();
}
