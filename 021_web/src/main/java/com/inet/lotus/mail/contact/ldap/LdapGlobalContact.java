/*
 * Holds one entry of the global address list as LdapGlobalContactManager.pagination fills it:
 * email from mail, full name from cn, last name from sn, departments from every ou value. alias is
 * true when the entry carries the alias object class.
 */
package com.inet.lotus.mail.contact.ldap;

import java.util.ArrayList;
import java.util.List;

/**
 * A directory-wide contact: a mail account or alias of a domain.
 */
public class LdapGlobalContact {

    private String email;
    private String fullName;
    private String lastName;
    /**
     * Starts as an empty list, and the getter hands out this live list. The setter replaces the
     * reference, so the field can be null after a set.
     */
    private List<String> departments = new ArrayList<String>();
    private boolean alias;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public List<String> getDepartments() {
        return departments;
    }

    public void setDepartments(List<String> departments) {
        this.departments = departments;
    }

    public boolean isAlias() {
        return alias;
    }

    public void setAlias(boolean alias) {
        this.alias = alias;
    }
}
