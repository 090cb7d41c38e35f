package com.bradmcevoy.http;

import com.bradmcevoy.http.http11.auth.DigestResponse;

/** Stand-in for Milton 1.x com.bradmcevoy.http.DigestResource: a resource that may take HTTP Digest credentials. */
public interface DigestResource extends Resource {

    Object authenticate(DigestResponse digestRequest);

    boolean isDigestAllowed();
}
