package com.bradmcevoy.http;

import java.io.IOException;
import java.io.InputStream;

/** Stand-in for Milton 1.x com.bradmcevoy.http.PutableResource: a collection PUT creates resources in. */
public interface PutableResource extends CollectionResource {

    Resource createNew(String newName, InputStream inputStream, Long length, String contentType) throws IOException;
}
