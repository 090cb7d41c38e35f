/*
 * Carries one personal contact between callers and LdapPersonalContactManager, which writes each
 * field to an inetOrgPerson attribute in fill and reads it back in contact. The full name is also
 * the entry's cn and the start of its DN, so it is the key that findByName, updateContact and
 * deleleContact look up.
 */
package com.inet.lotus.mail.contact.ldap;

public class LdapPersonalContact {

    /**
     * Written to both cn and sn, but read back from cn only.
     */
    private String fullName;
    private String displayName;
    private String email;
    /**
     * Stored as homePhone; likewise mobileNumber goes to mobile, faxNumber to
     * facsimileTelephoneNumber and pagerNumber to pager.
     */
    private String homeNumber;
    private String mobileNumber;
    private String faxNumber;
    private String pagerNumber;
    /**
     * Stored as telephoneNumber.
     */
    private String workNumber;
    /**
     * Stored as ou, and only one value is read back.
     */
    private String group;
    private String postalAddress;
    /**
     * Stored as the l attribute.
     */
    private String city;

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getHomeNumber() {
        return homeNumber;
    }

    public void setHomeNumber(String homeNumber) {
        this.homeNumber = homeNumber;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public String getFaxNumber() {
        return faxNumber;
    }

    public void setFaxNumber(String faxNumber) {
        this.faxNumber = faxNumber;
    }

    public String getPagerNumber() {
        return pagerNumber;
    }

    public void setPagerNumber(String pagerNumber) {
        this.pagerNumber = pagerNumber;
    }

    public String getWorkNumber() {
        return workNumber;
    }

    public void setWorkNumber(String workNumber) {
        this.workNumber = workNumber;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getPostalAddress() {
        return postalAddress;
    }

    public void setPostalAddress(String postalAddress) {
        this.postalAddress = postalAddress;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }
}
