package com.bradmcevoy.http;

/** Stand-in for Milton 1.x com.bradmcevoy.http.LockTimeout: a lock timeout in seconds. */
public class LockTimeout {

    private final Long seconds;

    public LockTimeout(Long seconds) {
        this.seconds = seconds;
    }

    public static LockTimeout parseTimeout(String seconds) {
        return new LockTimeout(Long.valueOf(seconds));
    }
}
