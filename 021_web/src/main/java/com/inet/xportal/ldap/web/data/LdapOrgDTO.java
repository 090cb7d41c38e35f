/*
 * Web-side copy of an LDAP organization with its name, description and managers, built either
 * empty or from an LdapOrganization.
 */
package com.inet.xportal.ldap.web.data;

import com.inet.lotus.org.ldap.LdapOrganization;

import java.util.ArrayList;
import java.util.List;

/**
 * Carries an LDAP organization (firm): its name, description and the DNs of its managers.
 */
public class LdapOrgDTO {

    private String name;

    private String description;

    private List<String> managers = new ArrayList<String>();

    public LdapOrgDTO() {
    }

    public LdapOrgDTO(LdapOrganization organization) {
        this.name = organization.getName();
        this.description = organization.getDescription();
        // The list is not copied: the DTO and the organization share one managers list, so changes
        // made through one show in the other.
        this.managers = organization.getManagers();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<String> getManagers() {
        return managers;
    }

    public void setManagers(List<String> managers) {
        this.managers = managers;
    }
}
