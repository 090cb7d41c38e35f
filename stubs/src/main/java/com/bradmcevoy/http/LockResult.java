package com.bradmcevoy.http;

/** Stand-in for Milton 1.x com.bradmcevoy.http.LockResult: the outcome of a LOCK. */
public class LockResult {

    private final LockToken lockToken;

    private LockResult(LockToken lockToken) {
        this.lockToken = lockToken;
    }

    public static LockResult success(LockToken token) {
        return new LockResult(token);
    }
}
