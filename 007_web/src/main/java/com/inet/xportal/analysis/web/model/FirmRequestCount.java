/*
 * Bean with no logic that holds two int counters keyed by context, module and host. Nothing here
 * increments the counters, so the caller sets each total.
 */
package com.inet.xportal.analysis.web.model;

/**
 * Request and session counters of one web context (and module) on one host.
 */
public class FirmRequestCount {

    private String uuid;

    private String webContext;

    /**
     * Module is the finer key under webContext, so two modules of one context on the same host
     * have separate counts.
     */
    private String module;

    private String hostAddress;

    /**
     * Both counters are plain ints that start at 0, and a setter replaces a value rather than
     * adding to it.
     */
    private int request;

    private int session;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getWebContext() {
        return webContext;
    }

    public void setWebContext(String webContext) {
        this.webContext = webContext;
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public String getHostAddress() {
        return hostAddress;
    }

    public void setHostAddress(String hostAddress) {
        this.hostAddress = hostAddress;
    }

    public int getRequest() {
        return request;
    }

    public void setRequest(int request) {
        this.request = request;
    }

    public int getSession() {
        return session;
    }

    public void setSession(int session) {
        this.session = session;
    }
}
