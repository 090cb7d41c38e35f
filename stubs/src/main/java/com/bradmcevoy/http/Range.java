package com.bradmcevoy.http;

/** Stand-in for Milton 1.x com.bradmcevoy.http.Range: a byte range of a GET (never given here). */
public class Range {
}
