/*
 * Tracks, for each session key, the list of data keys recorded for it, so that removeData can
 * purge those keys from both DataResultManager and WebContentManager.
 */
package com.inet.xportal.web.cache;

import java.util.List;
import java.util.Vector;

import org.apache.shiro.util.CollectionUtils;

public enum SessionCacheManager {

    INSTANCE;

    private final SessionManager instance = new SessionManager();

    public SessionManager cache() {
        return instance;
    }

    /**
     * Synchronized so that concurrent adds for the same session do not overwrite each other's
     * vector. Duplicates are ignored, and the cache is written only when a key was actually added.
     */
    public synchronized void setData(final String session, final String data) {
        Vector<String> vector = cache().getItem(session);
        if (vector == null) {
            vector = new Vector<String>();
        }
        if (!vector.contains(data)) {
            vector.add(data);
            cache().setItem(session, vector);
        }
    }

    public boolean removeData(final String session) {

        List<String> list = cache().getItem(session);
        // Returns false for an unknown session or an empty list, and true once every recorded key
        // has been removed from both caches.
        if (!CollectionUtils.isEmpty(list)) {
            for (String data : list) {
                DataResultManager.INSTANCE.cache().removeItem(data);
                WebContentManager.INSTANCE.cache().removeItem(data);
            }
            return true;
        } else {
            return false;
        }

    }

    public class SessionManager extends LocalCacheManager<Vector<String>> {

        private SessionManager() {
            super("session");
        }

    }

}
