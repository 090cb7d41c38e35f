package com.bradmcevoy.http.http11.auth;

/** Stand-in for Milton 1.x com.bradmcevoy.http.http11.auth.DigestResponse: HTTP Digest credentials (never made here: only Basic is read). */
public class DigestResponse {
}
