package com.ettrema.http.acl;

import com.bradmcevoy.http.webdav.WebDavProtocol;

/** Stand-in for com.ettrema.http.acl.ACLMProtocol of the Milton 1.x build the servlet was written for (its iOS stack): as ACLProtocol. */
public class ACLMProtocol extends ACLProtocol {

    public ACLMProtocol(WebDavProtocol webDavProtocol) {
        super(webDavProtocol);
    }
}
