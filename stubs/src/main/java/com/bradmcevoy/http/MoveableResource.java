package com.bradmcevoy.http;

/** Stand-in for Milton 1.x com.bradmcevoy.http.MoveableResource: a resource MOVE moves. */
public interface MoveableResource extends Resource {

    void moveTo(CollectionResource destination, String name);
}
