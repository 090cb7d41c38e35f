package com.ettrema.http.acl;

import com.bradmcevoy.http.HttpExtension;
import com.bradmcevoy.http.Request;
import com.bradmcevoy.http.Resource;
import com.bradmcevoy.http.Response;
import com.bradmcevoy.http.webdav.WebDavProtocol;

/** Stand-in for Milton 1.x com.ettrema.http.acl.ACLProtocol: answers no method (ACL is answered 405). */
public class ACLProtocol implements HttpExtension {

    public ACLProtocol(WebDavProtocol webDavProtocol) {
    }

    @Override
    public boolean process(Request request, Response response, Resource resource) {
        return false;
    }
}
