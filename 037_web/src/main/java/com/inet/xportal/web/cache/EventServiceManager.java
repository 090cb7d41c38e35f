/*
 * Caches EventDTO entries by key, and queryService finds the keys whose event class matches a
 * given class.
 */
package com.inet.xportal.web.cache;

import com.inet.xportal.web.data.EventDTO;

import java.util.List;
import java.util.Vector;

public enum EventServiceManager {
    INSTANCE;

    private final EventServiceCacheManager instance = new EventServiceCacheManager();

    public EventServiceCacheManager events() {
        return instance;
    }

    /**
     * Returns a new list, which is empty when nothing matches. Classes are compared with equals,
     * so an entry whose event class is a subclass of clazz does not match.
     */
    public List<String> queryService(final Class<?> clazz) {
        List<String> keys = new Vector<String>();
        if (events().cacheSize() > 0) {
            for (String key : events().getKeys()) {
                if (events().getItem(key).getEventClazz().equals(clazz)) {
                    keys.add(key);
                }
            }
        }

        return keys;
    }

    public class EventServiceCacheManager extends LocalCacheManager<EventDTO> {
        private EventServiceCacheManager() {
            super("event-services");
        }
    }
}
