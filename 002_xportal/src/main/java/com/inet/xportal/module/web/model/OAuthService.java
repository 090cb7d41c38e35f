/*
 * Mutable bean that carries an id, a host address, a URL pattern, an expiry number, a socket flag
 * and an error text. Each is read and written through its own getter and setter, with no checks.
 */
package com.inet.xportal.module.web.model;

public class OAuthService {
    
    private String uuid;
    private String hostAddress;
    private String urlPattern;
    /**
     * Starts at 0 until set. This class never compares it with the clock and does not say which
     * time unit it holds.
     */
    private long expired = 0L;
    private boolean socket = false;
    private String logerror;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getHostAddress() {
        return hostAddress;
    }

    public void setHostAddress(String hostAddress) {
        this.hostAddress = hostAddress;
    }

    public String getUrlPattern() {
        return urlPattern;
    }

    public void setUrlPattern(String urlPattern) {
        this.urlPattern = urlPattern;
    }

    public long getExpired() {
        return expired;
    }

    public void setExpired(long expired) {
        this.expired = expired;
    }

    public boolean isSocket() {
        return socket;
    }

    public void setSocket(boolean socket) {
        this.socket = socket;
    }

    public String getLogerror() {
        return logerror;
    }

    public void setLogerror(String logerror) {
        this.logerror = logerror;
    }
    
}
