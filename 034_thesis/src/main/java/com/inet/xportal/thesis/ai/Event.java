package com.inet.xportal.thesis.ai;

import java.util.LinkedHashMap;
import java.util.Map;

import net.sf.json.JSONObject;

import org.joda.time.DateTime;
import org.joda.time.format.ISODateTimeFormat;

/**
 * An event sent to the AI engine: who (entity) did what (event) to whom (target entity), when, and
 * with which properties. Unset parts are left out of the JSON.
 */
public class Event {

    private final Map<String, Object> fields = new LinkedHashMap<>();
    private final Map<String, Object> properties = new LinkedHashMap<>();

    public Event event(String event) {
        fields.put("event", event);
        return this;
    }

    public Event entityType(String entityType) {
        fields.put("entityType", entityType);
        return this;
    }

    public Event entityId(String entityId) {
        fields.put("entityId", entityId);
        return this;
    }

    public Event targetEntityType(String targetEntityType) {
        fields.put("targetEntityType", targetEntityType);
        return this;
    }

    public Event targetEntityId(String targetEntityId) {
        fields.put("targetEntityId", targetEntityId);
        return this;
    }

    /**
     * Written in ISO 8601 with milliseconds and offset.
     */
    public Event eventTime(DateTime eventTime) {
        fields.put("eventTime", eventTime.toString(ISODateTimeFormat.dateTime()));
        return this;
    }

    public Event property(String name, Object value) {
        properties.put(name, value);
        return this;
    }

    public String toJsonString() {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, Object> field : fields.entrySet()) {
            if (field.getValue() != null) {
                json.put(field.getKey(), field.getValue());
            }
        }
        if (!properties.isEmpty()) {
            json.put("properties", properties);
        }
        return json.toString();
    }
}
