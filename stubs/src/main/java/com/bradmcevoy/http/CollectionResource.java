package com.bradmcevoy.http;

import java.util.List;

/** Stand-in for Milton 1.x com.bradmcevoy.http.CollectionResource: a resource with children. */
public interface CollectionResource extends Resource {

    Resource child(String name);

    List<? extends Resource> getChildren();
}
