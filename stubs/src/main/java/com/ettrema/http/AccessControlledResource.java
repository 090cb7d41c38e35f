package com.ettrema.http;

import com.bradmcevoy.http.Auth;
import com.bradmcevoy.http.Resource;
import com.ettrema.http.acl.Principal;

import java.util.List;
import java.util.Map;

/** Stand-in for Milton 1.x com.ettrema.http.AccessControlledResource: a resource with an access control list (ACL is not answered). */
public interface AccessControlledResource extends Resource {

    enum Priviledge {
        READ, WRITE, ALL
    }

    Map<Principal, List<Priviledge>> getAccessControlList();

    void setAccessControlList(Map<Principal, List<Priviledge>> privileges);

    List<Priviledge> getPriviledges(Auth auth);
}
