package com.bradmcevoy.http;

/** Stand-in for Milton 1.x com.bradmcevoy.http.CopyableResource: a resource COPY copies. */
public interface CopyableResource extends Resource {

    void copyTo(CollectionResource destination, String name);
}
