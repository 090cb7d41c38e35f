package com.bradmcevoy.http;

/** Stand-in for Milton 1.x com.bradmcevoy.http.HttpExtension: a protocol handler; it answers the methods it knows. */
public interface HttpExtension {

    /** Answers the request on its (authenticated) resource and returns true, or returns false when the method is not its own. */
    boolean process(Request request, Response response, Resource resource) throws Exception;
}
