/*
 * Bean with no logic that records one session by its ID within a context, module and host. Unlike
 * FirmRequestCount it keeps the session ID, so records can be told apart per session.
 */
package com.inet.xportal.analysis.web.model;

/**
 * One session seen in a web context (and module) on one host; session is always 1.
 */
public class FirmSessionCount {

    private String uuid;

    private String webContext;

    private String module;

    private String hostAddress;

    private String sessionID;

    /**
     * Starts at 0; it holds 1 only once a caller sets it, because nothing in this class assigns
     * it.
     */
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

    public String getSessionID() {
        return sessionID;
    }

    public void setSessionID(String sessionID) {
        this.sessionID = sessionID;
    }

    public int getSession() {
        return session;
    }

    public void setSession(int session) {
        this.session = session;
    }
}
