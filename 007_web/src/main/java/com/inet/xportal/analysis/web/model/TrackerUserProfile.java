/*
 * Holds the fixed fields of a tracked user's profile and extends DynPropBase for values outside
 * these fields. Every accessor only stores and returns its field. None of them checks format or
 * presence, so email, phone or sex may hold any string or null.
 */
package com.inet.xportal.analysis.web.model;

import com.inet.xportal.nosql.web.data.DynPropBase;

/**
 * Profile of a tracked user (keyed by username and type); other profile values go into
 * the dynamic properties.
 */
public class TrackerUserProfile extends DynPropBase {

    private String uuid;

    private String username;

    /**
     * An int with no named constants in this class. It defaults to 0, so a profile built without
     * setType reads as type 0.
     */
    private int type;

    private String email;

    private String phone;

    private String fullname;

    private String sex;

    /**
     * Country and city are free strings, not codes, and nothing ties one to the other.
     */
    private String country;

    private String city;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getFullname() {
        return fullname;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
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
}
