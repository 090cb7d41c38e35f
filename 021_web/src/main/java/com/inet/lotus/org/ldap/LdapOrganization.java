/*
 * Plain bean for one organization, as LdapOrganizationManager reads it from or writes it to an o=
 * entry.
 */
package com.inet.lotus.org.ldap;

import java.util.ArrayList;
import java.util.List;

/**
 * An organization (firm) entry: its name, description and the DNs of its managers.
 */
public class LdapOrganization {

    private String name;
    private String description;
    /**
     * Starts empty, so callers can add managers without a null check. setManagers may replace the
     * list, and the getter hands out the live list rather than a copy.
     */
    private List<String> managers = new ArrayList<String>();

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
