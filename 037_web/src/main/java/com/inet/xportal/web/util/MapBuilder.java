package com.inet.xportal.web.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * A simple class for building hashmap structures.
 *
 * This class is very simple, checks are not made that start and end are used correctly.
 * <p>A hash as follows can be built:</p>
 *
 * <pre>
 * { "home": {
 *        "down": "South",
 *        "up": "North",
 *        "west": {
 *           "start": "West",
 *           "end": "Far West"
 *           },
 *       "east": "East"
 * }</pre>
 * <p>To build it the following code can be used.</p>
 * <pre>MapBuilder b = new MapBuilder();
 *b.start("home").put("down", "South").put("up", "North");
 *b.start("west").put("start", "West").put("end", "Far West");
 *b.end().put("east", "East");</pre>
*/

public class MapBuilder {

    /**
     * values holds the root entries. keys is a stack of the maps that are open, and its last
     * element is the map that put writes to.
     */
    private final Map<String, Object> values;
    private final List<Object> keys;

    public MapBuilder() {
        this.keys = new ArrayList<Object>();
        this.values = new HashMap<>();
    }


    /**
     * With no map open, the new map becomes a root entry. Otherwise it is nested in the current
     * map. Either way an existing entry with the same key is replaced, and the new map becomes the
     * current one.
     */
    public MapBuilder start(String key) {
        if (this.keys.size() == 0) {
            this.values.put(key, new HashMap<String, Object>());
            this.keys.add(this.values.get(key));
        } else {
            Map<String, Object> tmp = (Map<String, Object>) this.keys.get(this.keys.size() - 1);
            tmp.put(key, new HashMap<String, Object>());
            this.keys.add(tmp.get(key));
        }
        return this;
    }


    /**
     * Calling end with no map open does nothing.
     */
    public MapBuilder end() {
        if (this.keys.size() > 0) {
            this.keys.remove(this.keys.size() - 1);
        }
        return this;
    }


    /**
     * When no map is open the value is dropped, so nothing can be put at the root.
     */
    public MapBuilder put(String key, Object value) {
        if (this.keys.size() > 0) {
            Map<String, Object> tmp = (Map<String, Object>) this.keys.get(this.keys.size() - 1);
            tmp.put(key, value);
        }
        return this;
    }


    public JSONObject asJson() {
        return new JSONObject(asMap());
    }


    /**
     * This returns the builder's own map, so later calls keep changing it.
     */
    public Map<String, Object> asMap() {
        return this.values;
    }

}
