/*
 * Holds one user profile as a mutable bean of ten string fields, from an identifier and identity
 * to contact, region, sex, company and birthday. Each field is read and written through its own
 * accessor, with no checks or parsing.
 */
package com.inet.xportal.expressway.model;

public class UserProfile {

    private String uuid;
    private String identity;
    private String fullname;
    private String email;
    /**
     * mobile is a String, so a phone number's leading zeros and symbols are kept exactly as given.
     */
    private String mobile;
    private String address1;
    private String region;
    private String sex;
    private String company;
    /**
     * birthday is a plain String, so no date format is enforced here and any text, or null, is
     * stored unchanged.
     */
    private String birthday;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getIdentity() {
        return identity;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    public String getFullname() {
        return fullname;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getAddress1() {
        return address1;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }
}
