/*
 * Bean recording a user's last known location and a score, keyed by uuid and usercode.
 */
package com.inet.xportal.unifiedpush.model;

import com.inet.xportal.xdb.data.GISLocation;

/**
 * Last known location and score of a user, stored in "realtime-location".
 */
public class RealtimeGeo {

    private String uuid;
    private String usercode;
    /**
     * The setter stores the GISLocation reference it is given, and the field stays null until one
     * is set.
     */
    private GISLocation geoloc;
    /**
     * A primitive float, so an unset score reads as 0.0.
     */
    private float score;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getUsercode() {
        return usercode;
    }

    public void setUsercode(String usercode) {
        this.usercode = usercode;
    }

    public GISLocation getGeoloc() {
        return geoloc;
    }

    public void setGeoloc(GISLocation geoloc) {
        this.geoloc = geoloc;
    }

    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        this.score = score;
    }
}
