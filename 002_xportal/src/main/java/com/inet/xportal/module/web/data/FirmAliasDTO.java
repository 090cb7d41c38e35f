/*
 * Pairs one LdapMailAlias, fixed at construction, with an existed flag that starts false and can
 * be changed later.
 */
package com.inet.xportal.module.web.data;

import com.inet.lotus.mail.ldap.LdapMailAlias;

public class FirmAliasDTO {
    private final LdapMailAlias alias;
    private boolean             existed = false;

    /**
     * Delegates with a newly created alias, so an object built this way never returns null from
     * getAlias.
     */
    public FirmAliasDTO() {
        this(new LdapMailAlias());
    }

    public FirmAliasDTO(LdapMailAlias alias) {
        this.alias = alias;
    }

    public boolean isExisted() {
        return existed;
    }

    public void setExisted(boolean existed) {
        this.existed = existed;
    }

    public LdapMailAlias getAlias() {
        return alias;
    }
}
