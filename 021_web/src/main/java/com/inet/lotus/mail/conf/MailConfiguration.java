package com.inet.lotus.mail.conf;

/**
 * Who manages mail domains: the domain administrator account, and whether it sees every domain
 * (administrator) or only those it manages.
 */
public class MailConfiguration {

    private final String domainAdmin;
    private final boolean administrator;

    public MailConfiguration(String domainAdmin, boolean administrator) {
        this.domainAdmin = domainAdmin;
        this.administrator = administrator;
    }

    public String getDomainAdmin() {
        return domainAdmin;
    }

    public boolean isAdministrator() {
        return administrator;
    }
}
