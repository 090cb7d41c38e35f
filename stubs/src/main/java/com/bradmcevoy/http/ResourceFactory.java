package com.bradmcevoy.http;

/** Stand-in for Milton 1.x com.bradmcevoy.http.ResourceFactory: the resource at a request path, or null. */
public interface ResourceFactory {

    Resource getResource(String host, String path);
}
