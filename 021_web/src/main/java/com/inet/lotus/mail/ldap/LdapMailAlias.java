/*
 * Holds one mail alias as plain properties: address, names, password, flags, last change and two
 * lists. mailDrop and departments start as empty lists, so a fresh alias never returns null from
 * their getters. The getters return the live lists, so adding to them changes the alias, and the
 * setters replace the reference, which may then be null.
 */
package com.inet.lotus.mail.ldap;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LdapMailAlias {

    private String email;
    private String fullName;
    private String lastName;
    private String password;
    /**
     * Stored and returned as the same Date object, not a copy.
     */
    private Date lastChange;
    /**
     * This flag and the three below are false until set.
     */
    private boolean accountActive;
    private boolean smtpAuth;
    private boolean amavisBypassSpamChecks;
    private boolean amavisBypassVirusChecks;
    /**
     * An ArrayList, so values keep the order they were added in, and duplicates are kept; the same
     * holds for departments.
     */
    private List<String> mailDrop = new ArrayList<String>();
    private List<String> departments = new ArrayList<String>();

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

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public Date getLastChange() {
        return lastChange;
    }

    public void setLastChange(Date lastChange) {
        this.lastChange = lastChange;
    }

    public boolean isAccountActive() {
        return accountActive;
    }

    public void setAccountActive(boolean accountActive) {
        this.accountActive = accountActive;
    }

    public boolean isSmtpAuth() {
        return smtpAuth;
    }

    public void setSmtpAuth(boolean smtpAuth) {
        this.smtpAuth = smtpAuth;
    }

    public boolean isAmavisBypassSpamChecks() {
        return amavisBypassSpamChecks;
    }

    public void setAmavisBypassSpamChecks(boolean amavisBypassSpamChecks) {
        this.amavisBypassSpamChecks = amavisBypassSpamChecks;
    }

    public boolean isAmavisBypassVirusChecks() {
        return amavisBypassVirusChecks;
    }

    public void setAmavisBypassVirusChecks(boolean amavisBypassVirusChecks) {
        this.amavisBypassVirusChecks = amavisBypassVirusChecks;
    }

    public List<String> getMailDrop() {
        return mailDrop;
    }

    public void setMailDrop(List<String> mailDrop) {
        this.mailDrop = mailDrop;
    }

    public List<String> getDepartments() {
        return departments;
    }

    public void setDepartments(List<String> departments) {
        this.departments = departments;
    }
}
