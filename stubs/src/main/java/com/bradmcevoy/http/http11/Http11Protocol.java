package com.bradmcevoy.http.http11;

import com.bradmcevoy.http.DeletableResource;
import com.bradmcevoy.http.GetableResource;
import com.bradmcevoy.http.HandlerHelper;
import com.bradmcevoy.http.HttpExtension;
import com.bradmcevoy.http.PutableResource;
import com.bradmcevoy.http.Request;
import com.bradmcevoy.http.Resource;
import com.bradmcevoy.http.Response;
import com.bradmcevoy.http.webdav.WebDavResponseHandler;

import java.util.HashMap;

/**
 * Stand-in for Milton 1.x com.bradmcevoy.http.http11.Http11Protocol: GET (sendContent), PUT into a collection
 * (createNew with the last path segment as the name) and DELETE (delete).
 */
public class Http11Protocol implements HttpExtension {

    public Http11Protocol(WebDavResponseHandler responseHandler, HandlerHelper handlerHelper) {
    }

    @Override
    public boolean process(Request request, Response response, Resource resource) throws Exception {
        if (request.getMethod() == Request.Method.GET && resource instanceof GetableResource) {
            GetableResource getable = (GetableResource) resource;
            String type = getable.getContentType(request.getRequestHeader("Accept"));
            response.setStatus(200);
            if (type != null) {
                response.setHeader("Content-Type", type);
            }
            // The range passed is always null, so any Range header is ignored, while Milton parses
            // it.
            getable.sendContent(response.getOutputStream(), null, new HashMap<String, String>(), type);
        } else if (request.getMethod() == Request.Method.PUT && resource instanceof PutableResource) {
            String path = request.getAbsolutePath();
            String length = request.getRequestHeader("Content-Length");
            ((PutableResource) resource).createNew(path.substring(path.lastIndexOf('/') + 1), request.getInputStream(),
                    length == null ? null : Long.valueOf(length), request.getRequestHeader("Content-Type"));
            response.setStatus(201);
        } else if (request.getMethod() == Request.Method.DELETE && resource instanceof DeletableResource) {
            ((DeletableResource) resource).delete();
            response.setStatus(204);
        } else {
            // HEAD, OPTIONS and POST fall through to false here, though Milton's Http11Protocol
            // answers them.
            return false;
        }
        return true;
    }
}
