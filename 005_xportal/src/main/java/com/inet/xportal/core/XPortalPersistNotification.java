package com.inet.xportal.core;

import com.inet.xportal.annotation.XPortalCacheNotification;

import java.io.Serializable;

/**
 * This is an abstract class that defines a context persist after date.
 */
public abstract class XPortalPersistNotification {
    /**
     * Registers the subclass instance with the manager when it carries {@link XPortalCacheNotification}.
     */
    protected XPortalPersistNotification() {
        // getClass() is the concrete subclass, so the annotation must sit there; unannotated
        // instances are never registered.
        Class<? extends XPortalPersistNotification> clz = this.getClass();
        if (clz.isAnnotationPresent(XPortalCacheNotification.class)) {
            XPortalCacheNotification persistent = clz.getAnnotation(XPortalCacheNotification.class);
            String uuid = persistent.uuid();
            // Registers this before subclass constructors run; only the first instance per uuid is
            // kept.
            XPortalPersistNotificationManager.getInstance().addXPortalPersistNotification(uuid, this);
        }
    }

    /**
     * Defines the main method in interface.
     */
    public abstract void execution(Serializable data);
}
