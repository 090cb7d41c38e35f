package com.inet.xportal.core;

/**
 * Define all notifications which are processed by servlet context listener.
 */
public interface NotificationServletContext {
    /**
     * Notification handled by the servlet context listener; it carries no data.
     */
    void reload();
}
