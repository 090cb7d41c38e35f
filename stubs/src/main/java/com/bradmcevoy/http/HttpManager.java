package com.bradmcevoy.http;

import com.bradmcevoy.http.webdav.WebDavResponseHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for Milton 1.x com.bradmcevoy.http.HttpManager: resolves the request's resource through the factory (for a
 * PUT the collection it goes into), checks the HTTP Basic user with the resource's authenticate and authorise, then
 * lets the protocol handlers answer. 404 without a resource, 401 without a right user, 405 for a method no handler
 * answers, 500 when the resource fails.
 */
public class HttpManager {

    private static final Logger log = LoggerFactory.getLogger(HttpManager.class);

    private final ResourceFactory resourceFactory;

    private final ProtocolHandlers handlers;

    public HttpManager(ResourceFactory resourceFactory, WebDavResponseHandler responseHandler, ProtocolHandlers handlers) {
        this.resourceFactory = resourceFactory;
        this.handlers = handlers;
    }

    public void process(Request request, Response response) {
        String path = request.getAbsolutePath();
        if (request.getMethod() == Request.Method.PUT) {
            path = path.substring(0, path.lastIndexOf('/'));
        }
        Resource resource = resourceFactory.getResource(request.getHostHeader(), path);
        if (resource == null) {
            response.setStatus(404);
            return;
        }
        Auth auth = request.getAuthorization();
        if (auth == null || resource.authenticate(auth.getUser(), auth.getPassword()) == null
                || !resource.authorise(request, request.getMethod(), auth)) {
            response.setHeader("WWW-Authenticate", "Basic realm=\"" + resource.getRealm() + "\"");
            response.setStatus(401);
            return;
        }
        try {
            for (HttpExtension handler : handlers) {
                if (handler.process(request, response, resource)) {
                    return;
                }
            }
            response.setStatus(405);
        } catch (Exception e) {
            log.error("{} {} failed", request.getMethod(), path, e);
            response.setStatus(500);
        }
    }
}
