/*
 * Holds one account's profile while the account manager moves it between a bean and a directory
 * entry. The manager writes the fields into attributes and fills them back from attributes on
 * read; the bean itself has only getters and setters.
 */
package com.inet.lotus.account.ldap;

import java.util.Date;

public class LdapAccount {

    /**
     * The uid, which also forms the entry's RDN, so a changed name points every call at a
     * different entry.
     */
    private String name;
    /**
     * Set to a random UUID on insert and stored as employeeNumber.
     */
    private String code;
    /**
     * Holds the userPassword value as read back; insert writes it as given and update never writes
     * it.
     */
    private String password;
    private String email;
    private String firstName;
    private String middleName;
    /**
     * Stored as sn. It is null when the entry's sn equals the name, because that sn is the
     * fallback written when no last name was given.
     */
    private String lastName;
    private String gender;
    /**
     * Stored as milliseconds since the epoch.
     */
    private Date birthday;
    private String city;
    private String state;
    private String country;
    private String postalCode;
    private String language;
    private String timeZone;
    /**
     * Stored as TRUE or FALSE; a marked account stays in the directory.
     */
    private boolean deleted;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public Date getBirthday() {
        return birthday;
    }

    public void setBirthday(Date birthday) {
        this.birthday = birthday;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }
}
