package com.inet.xportal.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Notification handler annotation is used to specify the notification handler for dedication function
 * (update/create/delete) after persist operation.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface XPortalCacheNotification {
    /**
     * Key under which XPortalPersistNotification registers the handler; only the first handler
     * registered per key is kept.
     */
    String uuid();
}
