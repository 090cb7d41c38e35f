package com.inet.xportal.thesis.biolap.data;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Fields shared by master queries and analytics: owner organisation, name, published flag, preview
 * image, the grouped dimensions (true keeps rows where the dimension is missing) and the
 * dimension filters (comma-separated values).
 */
public class OlapBase {

    private String organId;
    private String name;
    private boolean published;
    private String imagePath;
    private Map<String, Boolean> dimensions = new LinkedHashMap<>();
    private Map<String, String> filter = new LinkedHashMap<>();

    public String getOrganId() {
        return organId;
    }

    public void setOrganId(String organId) {
        this.organId = organId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isPublished() {
        return published;
    }

    public void setPublished(boolean published) {
        this.published = published;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public Map<String, Boolean> getDimensions() {
        return dimensions;
    }

    public void setDimensions(Map<String, Boolean> dimensions) {
        this.dimensions = dimensions;
    }

    public Map<String, String> getFilter() {
        return filter;
    }

    public void setFilter(Map<String, String> filter) {
        this.filter = filter;
    }

    /**
     * A null flag is stored as true.
     */
    public void dimension(String name, Boolean nullable) {
        dimensions.put(name, nullable == null ? Boolean.TRUE : nullable);
    }

    public void filter(String dimension, String value) {
        filter.put(dimension, value);
    }

}
