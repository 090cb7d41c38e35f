package com.bradmcevoy.http;

/** Stand-in for Milton 1.x com.bradmcevoy.http.LockableResource: a resource LOCK locks. */
public interface LockableResource extends Resource {

    LockResult lock(LockTimeout timeout, LockInfo lockInfo);

    LockResult refreshLock(String token);

    void unlock(String tokenId);

    LockToken getCurrentLock();
}
