package com.inet.xportal.web.security.token;

import org.apache.shiro.authc.HostAuthenticationToken;

/**
 * A CAS ticket login (Shiro's CasToken) from the firm host, with the request to return to after
 * login.
 */
public class CasToken extends org.apache.shiro.cas.CasToken implements HostAuthenticationToken {

    private static final long serialVersionUID = 1L;

    private final String host;
    private final String saveRequest;

    public CasToken(String host, String ticket, String saveRequest, boolean rememberMe) {
        super(ticket);
        this.host = host;
        this.saveRequest = saveRequest;
        setRememberMe(rememberMe);
    }

    @Override
    public String getHost() {
        return host;
    }

    public String getSaveRequest() {
        return saveRequest;
    }
}
