/*
 * Holds one organization of the exchange header as eight optional strings. EdXmlBuilder writes
 * each non-null one as a child element named after it, such as OrganId, and EdXmlParser reads them
 * back through the eight-argument constructor.
 */
package com.inet.edxml.header;

/**
 * An organization of the exchange header (sender or receiver).
 */
public class Organization {

    /**
     * The parser finds each child element by name, so the order of children under a From or To
     * element does not matter when reading.
     */
    private String organId;
    private String organizationInCharge;
    private String organName;
    private String organAdd;
    private String email;
    private String telephone;
    private String fax;
    private String website;

    public Organization() {
    }

    /**
     * Sets only the id, name and address; the other five fields stay null and so are left out when
     * written.
     */
    public Organization(String organId, String organName, String organAdd) {
        this.organId = organId;
        this.organName = organName;
        this.organAdd = organAdd;
    }

    /**
     * Arguments follow the field order, with organizationInCharge second and before organName; the
     * parser passes them in this order, so any reordering here must be matched there.
     */
    public Organization(String organId, String organizationInCharge, String organName, String organAdd,
            String email, String telephone, String fax, String website) {
        this.organId = organId;
        this.organizationInCharge = organizationInCharge;
        this.organName = organName;
        this.organAdd = organAdd;
        this.email = email;
        this.telephone = telephone;
        this.fax = fax;
        this.website = website;
    }

    public String getOrganId() {
        return organId;
    }

    public void setOrganId(String organId) {
        this.organId = organId;
    }

    public String getOrganizationInCharge() {
        return organizationInCharge;
    }

    public void setOrganizationInCharge(String organizationInCharge) {
        this.organizationInCharge = organizationInCharge;
    }

    public String getOrganName() {
        return organName;
    }

    public void setOrganName(String organName) {
        this.organName = organName;
    }

    public String getOrganAdd() {
        return organAdd;
    }

    public void setOrganAdd(String organAdd) {
        this.organAdd = organAdd;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getFax() {
        return fax;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }
}
