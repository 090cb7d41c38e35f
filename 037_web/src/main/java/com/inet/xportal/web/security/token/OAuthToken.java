package com.inet.xportal.web.security.token;

/**
 * A login of a user already verified by OAuth, with the password to pass to the authenticating
 * service.
 */
public class OAuthToken extends CasToken {

    private static final long serialVersionUID = 1L;

    private char[] password;

    public OAuthToken(String host, String ticket, String saveRequest) {
        super(host, ticket, saveRequest, false);
    }

    public char[] getPassword() {
        return password;
    }

    public void setPassword(char[] password) {
        this.password = password;
    }
}
