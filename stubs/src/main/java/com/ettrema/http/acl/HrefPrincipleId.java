package com.ettrema.http.acl;

/** Stand-in for Milton 1.x com.ettrema.http.acl.HrefPrincipleId: a principal identified by its href. */
public class HrefPrincipleId implements Principal.PrincipleId {

    private final String href;

    public HrefPrincipleId(String href) {
        this.href = href;
    }

    @Override
    public String toString() {
        return href;
    }
}
