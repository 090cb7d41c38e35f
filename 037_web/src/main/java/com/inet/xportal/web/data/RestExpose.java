/*
 * Holds the metadata for a RESTful API: an integer location and a map of string paths, both fixed
 * at construction and read through getters.
 */
package com.inet.xportal.web.data;

import java.io.Serializable;
import java.util.Map;

/**
 * The metadata for a RESTful API.
 *
 */
public class RestExpose implements Serializable {

    private static final long serialVersionUID = -5727886895347283215L;

    private final Map<String, String> paths;
    private final int location;

    /**
     * The map is kept as given, not copied, so later changes by the caller show through getPaths.
     */
    public RestExpose(int location, Map<String, String> paths) {
        super();
        this.location = location;
        this.paths = paths;
    }

    /**
     * @return the paths
     */
    public Map<String, String> getPaths() {
        return paths;
    }

    /**
     * @return the location
     */
    public int getLocation() {
        return location;
    }

}
