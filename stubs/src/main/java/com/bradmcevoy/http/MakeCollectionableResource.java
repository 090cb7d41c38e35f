package com.bradmcevoy.http;

/** Stand-in for Milton 1.x com.bradmcevoy.http.MakeCollectionableResource: a collection MKCOL creates collections in. */
public interface MakeCollectionableResource extends CollectionResource {

    CollectionResource createCollection(String newName);
}
