/*
 * Tracks, for each group, a map from item to last-touched time and caps the group at a limit. When
 * a new item would go past the limit, the oldest item is evicted. Callers use the returned evicted
 * key to drop their own stored data.
 */
package com.inet.xportal.web.cache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public enum TopNManager {
    INSTANCE;
    private final TopNCacheManager instance;

    TopNManager() {
        instance = new TopNCacheManager();
    }

    public TopNCacheManager topN() {
        return instance;
    }

    public String fifo(String group, String item, int limit) {
        return fifo(group, item, -1, limit);
    }

    // records the item in the group; when the group is full the oldest item is evicted and its key returned
    public synchronized String fifo(String group, String item, long expire, int limit) {
        String key = null;
        HashMap<String, Long> map = null;
        if (topN().contains(group)) {
            map = topN().getItem(group);
            // Only a new item causes eviction; touching an existing one just refreshes its time.
            // With limit 2, a at 100 and b at 200, adding c removes a and returns "a".
            if (!map.keySet().contains(item) && map.size() >= limit) {
                List<Long> times = new ArrayList<>(map.values());
                Collections.sort(times);
                long expired = times.get(0);
                for (String k : map.keySet()) {
                    // The Long is unboxed, so times compare by value; on a tie, the first key in
                    // map order is evicted.
                    if (map.get(k) == expired) {
                        key = k;
                        break;
                    }
                }
                if (key != null) {
                    map.remove(key);
                }
            }
        } else {
            map = new HashMap<>(limit);
        }
        map.put(item, System.currentTimeMillis());
        if (expire > 0) {
            // A positive expire stores the group with that expiry; otherwise the cache's default
            // applies. Every call stores the map again.
            topN().setItem(group, map, expire);
        } else {
            topN().setItem(group, map);
        }
        return key;
    }

    /**
     * Changes the cached map in place without storing it again.
     */
    public synchronized void removeItem(String group, String item) {
        if (topN().contains(group)) {
            HashMap<String, Long> map = topN().getItem(group);
            map.remove(item);
        }
    }

    public class TopNCacheManager extends LocalCacheManager<HashMap<String, Long>> {

        private TopNCacheManager() {
            super("topN-limitation");
        }
    }
}
