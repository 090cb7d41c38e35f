/*
 * Immutable value that Jackson builds from a JSON object with id, statusCode and duration fields
 * through the annotated constructor; the getters only read those values back.
 */
package com.inet.xportal.thesis.data;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class TaskCompleteObject {

    private final String id;
    private final String statusCode;
    private final int duration;

    /**
     * The constructor is private, so instances come only from JSON binding.
     */
    @JsonCreator
    private TaskCompleteObject(
            @JsonProperty("id") String id,
            @JsonProperty("statusCode") String statusCode,
            @JsonProperty("duration") int duration) {
        this.id = id;
        this.statusCode = statusCode;
        this.duration = duration;
    }

    public String getId() {
        return id;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public int getDuration() {
        return duration;
    }
}
