package com.inet.lotus.mail.domain.ldap;

import java.util.ArrayList;
import java.util.List;

/**
 * The managers of a mail domain and whether they may edit its accounts.
 */
public class LdapDomainAdministrator {

    private boolean editAccount;
    private List<String> managers = new ArrayList<String>();

    public boolean isEditAccount() {
        return editAccount;
    }

    public void setEditAccount(boolean editAccount) {
        this.editAccount = editAccount;
    }

    public List<String> getManagers() {
        return managers;
    }

    public void setManagers(List<String> managers) {
        this.managers = managers;
    }
}
