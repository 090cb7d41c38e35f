package com.inet.xportal.web.notification;

/**
 * The manager of the notify push service.
 *
 */
public enum NotifyManager {

    INSTANCE;

    /**
     * Created once with the enum constant; server() always returns this same object.
     */
    private final NotifyCacheManager instance = new NotifyCacheManager();

    public NotifyCacheManager server() {
        return instance;
    }

    public class NotifyCacheManager {

        private NotifyCacheManager() {
        }

    }
}
