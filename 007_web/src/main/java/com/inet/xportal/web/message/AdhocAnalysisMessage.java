/*
 * Carries the details of one page request as an EventMessage for the event system. Each field is
 * set through its setter after construction. The exception is the request time, which is filled in
 * when the object is created.
 */
package com.inet.xportal.web.message;

import com.inet.xportal.web.event.EventMessage;

/**
 * Event payload for one page request to count against the adhoc analysis plans: the page uri,
 * its parameters (the secured value, else the query string), the client and the login user.
 */
public class AdhocAnalysisMessage implements EventMessage {
    /**
     * Fixed serialization id. If it changes, Java serialization rejects copies that were
     * serialized under the old id.
     */
    private static final long serialVersionUID = 1L;

    private String uri;
    private String queryString;
    private String securedValue;
    private String userAgent;
    private String remoteAddress;
    private String loginUser;
    private String loginName;
    /**
     * Stamped with the current epoch milliseconds when the message is constructed, not when it is
     * handled. It keeps that creation time unless setRequesTime overrides it.
     */
    private long requesTime = System.currentTimeMillis();

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getQueryString() {
        return queryString;
    }

    public void setQueryString(String queryString) {
        this.queryString = queryString;
    }

    public String getSecuredValue() {
        return securedValue;
    }

    public void setSecuredValue(String securedValue) {
        this.securedValue = securedValue;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public String getRemoteAddress() {
        return remoteAddress;
    }

    public void setRemoteAddress(String remoteAddress) {
        this.remoteAddress = remoteAddress;
    }

    public String getLoginUser() {
        return loginUser;
    }

    public void setLoginUser(String loginUser) {
        this.loginUser = loginUser;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public long getRequesTime() {
        return requesTime;
    }

    public void setRequesTime(long requesTime) {
        this.requesTime = requesTime;
    }
}
