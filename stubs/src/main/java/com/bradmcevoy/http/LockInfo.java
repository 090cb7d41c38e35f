package com.bradmcevoy.http;

/** Stand-in for Milton 1.x com.bradmcevoy.http.LockInfo: what a LOCK asks for. */
public class LockInfo {
}
