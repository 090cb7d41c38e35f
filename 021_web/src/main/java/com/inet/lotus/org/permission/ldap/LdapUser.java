/*
 * Plain bean for one organization user, as LdapUserManager reads and writes it. name is the uid,
 * and the other fields map to LDAP person attributes.
 */
package com.inet.lotus.org.permission.ldap;

import java.util.ArrayList;
import java.util.List;

public class LdapUser {

    private String name;
    /**
     * Written to cn; when null or empty, the name is written there instead.
     */
    private String fullName;
    private String email;
    private String firstName;
    private String middleName;
    /**
     * Read back as null when the stored sn equals the name, because LdapUserManager writes the
     * name into sn when no last name is given.
     */
    private String lastName;
    private String title;
    private String mobile;
    private String homePhone;
    /**
     * Group names, stored as businessCategory values. The list starts empty, and setGroups may
     * replace it with any list.
     */
    private List<String> groups = new ArrayList<String>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getHomePhone() {
        return homePhone;
    }

    public void setHomePhone(String homePhone) {
        this.homePhone = homePhone;
    }

    public List<String> getGroups() {
        return groups;
    }

    public void setGroups(List<String> groups) {
        this.groups = groups;
    }
}
