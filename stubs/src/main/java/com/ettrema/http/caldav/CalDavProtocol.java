package com.ettrema.http.caldav;

import com.bradmcevoy.http.HandlerHelper;
import com.bradmcevoy.http.HttpExtension;
import com.bradmcevoy.http.Request;
import com.bradmcevoy.http.Resource;
import com.bradmcevoy.http.ResourceFactory;
import com.bradmcevoy.http.Response;
import com.bradmcevoy.http.webdav.WebDavProtocol;
import com.bradmcevoy.http.webdav.WebDavResponseHandler;

/** Stand-in for Milton 1.x com.ettrema.http.caldav.CalDavProtocol: answers no method (MKCALENDAR and REPORT are answered 405). */
public class CalDavProtocol implements HttpExtension {

    /**
     * All four arguments are ignored.
     */
    public CalDavProtocol(ResourceFactory resourceFactory, WebDavResponseHandler responseHandler, HandlerHelper handlerHelper,
            WebDavProtocol webDavProtocol) {
    }

    @Override
    public boolean process(Request request, Response response, Resource resource) {
        return false;
    }
}
