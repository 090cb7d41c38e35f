package com.bradmcevoy.http;

/** Stand-in for Milton 1.x com.bradmcevoy.http.DeletableResource: a resource DELETE removes. */
public interface DeletableResource extends Resource {

    void delete();
}
