package com.inet.xportal.analysis.web.strategy;

/**
 * A statistics record of one tracked request: trackId is the id of its request log row,
 * set by StatiticsAbstraction before the record is saved.
 */
public class StatiticsBase {

    private String trackId;

    public String getTrackId() {
        return trackId;
    }

    public void setTrackId(String trackId) {
        this.trackId = trackId;
    }
}
