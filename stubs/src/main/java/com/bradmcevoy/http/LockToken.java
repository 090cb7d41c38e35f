package com.bradmcevoy.http;

/** Stand-in for Milton 1.x com.bradmcevoy.http.LockToken: a lock held on a resource. */
public class LockToken {

    public String tokenId;

    public LockInfo info;

    public LockTimeout timeout;
}
