/*
 * Carries a domain and a firm context in addition to whatever ExposeMethod supplies. Both fields
 * start null and change only through their setters, and the no-argument constructor leaves them
 * that way.
 */
package com.inet.xportal.module.web.data;

import com.inet.xportal.web.data.ExposeMethod;

public class DiscoveryDTO extends ExposeMethod {

    private static final long serialVersionUID = 4274594617740632176L;
    private String            domain;
    private String            firmContext;

    public DiscoveryDTO() {}

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getFirmContext() {
        return firmContext;
    }

    public void setFirmContext(String firmContext) {
        this.firmContext = firmContext;
    }
}
