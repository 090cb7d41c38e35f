/*
 * Adds location fields to the fields shared through StatiticsBase. It is a bean with getters and
 * setters and no logic, and each field starts null or 0 until set.
 */
package com.inet.xportal.analysis.web.model;

import com.inet.xportal.analysis.web.strategy.StatiticsBase;

/**
 * Statistics record of the location of one tracked request: country code, city and coordinates.
 */
public class CountryStatitics extends StatiticsBase {

    private String uuid;

    /**
     * Holds a code; unlike PageLngLatModel there is no separate field for the country name.
     */
    private String country;

    private String city;

    /**
     * Floats, the same type AnalyticsMessage uses, so coordinates copy across without conversion;
     * an unset pair reads as 0, 0.
     */
    private float latitude;

    private float longitude;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public float getLatitude() {
        return latitude;
    }

    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    public float getLongitude() {
        return longitude;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }
}
