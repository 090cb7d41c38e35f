/*
 * Bean with no logic that holds a per-city visit total together with the city's coordinates. It
 * keeps both the country code and the country name. Its fields start null or 0 until set.
 */
package com.inet.xportal.analysis.web.model;

/**
 * Visit count of one city of a country in one web context, with its coordinates.
 */
public class PageLngLatModel {

    private String uuid;

    private String webContext;

    /**
     * Country holds the code and countryName the readable name, matching the countryCode and
     * countryName pair on AnalyticsMessage.
     */
    private String country;

    private String countryName;

    private String city;

    /**
     * Floats, like those on CountryStatitics and AnalyticsMessage, so values copy across without
     * conversion; an unset pair reads as 0, 0.
     */
    private float latitude;

    private float longitude;

    /**
     * A long that starts at 0; the setter replaces the total rather than adding to it.
     */
    private long count;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getWebContext() {
        return webContext;
    }

    public void setWebContext(String webContext) {
        this.webContext = webContext;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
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

    public long getCount() {
        return count;
    }

    public void setCount(long count) {
        this.count = count;
    }
}
