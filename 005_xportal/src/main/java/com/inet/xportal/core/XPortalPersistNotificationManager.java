package com.inet.xportal.core;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Registry of persist notification handlers, indexed by uuid.
 */
public class XPortalPersistNotificationManager {
    /** signalton instance */
    private static XPortalPersistNotificationManager instance = null;

    /** Container used to store the adapter */
    private ConcurrentHashMap<String, XPortalPersistNotification> handlers;

    /**
     * Default constructor.
     */
    private XPortalPersistNotificationManager() {
        // ConcurrentHashMap rejects null keys and values, so a null uuid or handler throws
        // NullPointerException.
        handlers = new ConcurrentHashMap<String, XPortalPersistNotification>();
    }

    /**
     * Singalton pattern.
     * 
     * @return The instance.
     */
    public static synchronized XPortalPersistNotificationManager getInstance() {
        if (instance == null) {
            instance = new XPortalPersistNotificationManager();
        }
        return instance;
    }

    /**
     * Append xportal-persist-notification-handler.
     * 
     * @param uuid
     *            The index key used to identifying the notification.
     * @param notification
     *            The xportal-persist-notification-handler.
     */
    public void addXPortalPersistNotification(String uuid, XPortalPersistNotification notification) {
        // The first handler for a uuid wins and later ones are ignored; putIfAbsent keeps that
        // rule if another thread registers between the check and the put.
        if (!handlers.containsKey(uuid)) {
            handlers.putIfAbsent(uuid, notification);
        }
    }

    /**
     * Get notification handler by index.
     * 
     * @param uuid
     *            The index key used to identifying the notification.
     * @return The dedicated notification handler.
     */
    public XPortalPersistNotification getXPortalPersistNotification(String uuid) {
        // Returns null for an unknown uuid.
        if (handlers.containsKey(uuid)) {
            return handlers.get(uuid);
        }
        return null;
    }
}
