package com.ettrema.http.caldav;

import com.bradmcevoy.http.HandlerHelper;
import com.bradmcevoy.http.ResourceFactory;
import com.bradmcevoy.http.webdav.WebDavProtocol;
import com.bradmcevoy.http.webdav.WebDavResponseHandler;

/** Stand-in for com.ettrema.http.caldav.CalDavMProtocol of the Milton 1.x build the servlet was written for (its iOS stack): as CalDavProtocol. */
public class CalDavMProtocol extends CalDavProtocol {

    public CalDavMProtocol(ResourceFactory resourceFactory, WebDavResponseHandler responseHandler, HandlerHelper handlerHelper,
            WebDavProtocol webDavProtocol) {
        super(resourceFactory, responseHandler, handlerHelper, webDavProtocol);
    }
}
