/*
 * Extends BaseUserDTO with the extra state of an LDAP-synchronized account: a uuid, an expired
 * flag and the firms the account belongs to. The account constructor fills only the inherited name
 * and email fields, so uuid stays unset, expired stays false and firms stays empty.
 */
package com.inet.xportal.ldap.web.model;

import com.inet.lotus.account.ldap.LdapAccount;
import com.inet.xportal.common.profile.BaseUserDTO;
import com.inet.xportal.ldap.web.bo.BaseLdapService;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Extends {@link BaseUserDTO} with account data synchronized with LDAP.
 * 
 *
 */
public class LDAPSyncAccount extends BaseUserDTO {

    public LDAPSyncAccount() {
    }

    private String uuid;

    private boolean expired = false;

    /**
     * Starts as an empty list, so getFirms is non-null until setFirms replaces it. The list is
     * stored and returned as is, not copied.
     */
    private List<String> firms = new ArrayList<>();

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public List<String> getFirms() {
        return firms;
    }

    public void setFirms(List<String> firms) {
        this.firms = firms;
    }

    public boolean isExpired() {
        return expired;
    }

    public void setExpired(boolean expired) {
        this.expired = expired;
    }

    /**
     * 
     * Initial object by {@link LdapAccount}.
     * 
     * @param account
     */
    public LDAPSyncAccount(LdapAccount account) {
        setEmail(account.getEmail());
        setLname(account.getFirstName());
        setFname(account.getLastName());
        setMname(account.getMiddleName());
        setUsername(account.getName());
        setFullname(BaseLdapService.getFullname(getFname(), getMname(), getLname()));
    }
}
