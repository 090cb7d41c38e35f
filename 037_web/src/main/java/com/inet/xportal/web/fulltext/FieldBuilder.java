package com.inet.xportal.web.fulltext;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds the "properties" of an index mapping: name -> {type[, format][, store]}.
 */
public class FieldBuilder {

    private final Map<String, Object> fields = new LinkedHashMap<String, Object>();

    /**
     * A field of the type whose value is also stored apart from the source.
     */
    public FieldBuilder storage(String name, String type) {
        Map<String, Object> field = type(type);
        field.put("store", true);
        fields.put(name, field);
        return this;
    }

    public FieldBuilder field(String name, String type) {
        fields.put(name, type(type));
        return this;
    }

    /**
     * A field of the type with its format (dates).
     */
    public FieldBuilder field(String name, String type, String format) {
        Map<String, Object> field = type(type);
        field.put("format", format);
        fields.put(name, field);
        return this;
    }

    public Map<String, Object> asMap() {
        return fields;
    }

    private static Map<String, Object> type(String type) {
        Map<String, Object> field = new LinkedHashMap<String, Object>();
        field.put("type", type);
        return field;
    }
}
