package com.inet.lotus.org.ldap;

/**
 * A unit made under every organization, e.g. "people" or "groups".
 */
public class LdapOrganizationStructure {

    private final String name;

    public LdapOrganizationStructure(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
