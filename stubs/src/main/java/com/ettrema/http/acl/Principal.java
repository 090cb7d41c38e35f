package com.ettrema.http.acl;

/** Stand-in for Milton 1.x com.ettrema.http.acl.Principal: a principal and its identifier. */
public interface Principal {

    interface PrincipleId {
    }

    PrincipleId getIdenitifer();
}
