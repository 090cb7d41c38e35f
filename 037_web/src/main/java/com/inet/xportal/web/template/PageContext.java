/*
 * Holds the settings of one page as plain bean properties with no logic of their own. Each field
 * is read and written only through its getter and setter, and nothing here checks a value or
 * relates fields to each other. String fields start as null, xssLevel as 0, and most flags as
 * false. Only dispatch and scriptDefault start as true, so a page that never sets them keeps them
 * on.
 */
package com.inet.xportal.web.template;

import java.io.Serializable;

/**
 * The settings of a page, from its @XPortalPageRequest or its HTML5 page tag.
 */
public class PageContext implements Serializable {

    /**
     * Fixed so that serialized instances stay readable while the fields remain compatible.
     */
    private static final long serialVersionUID = 1L;

    private String uri;
    private String pattern;
    private String name;
    private String action;
    private String result;
    private String secure;
    private String authType;
    /**
     * A plain int with no range check, and 0 when never set.
     */
    private int xssLevel;
    private boolean inherit;
    private boolean transaction;
    private boolean oauth;
    private boolean postMethod;
    /**
     * True by default, unlike the other flags, so it stays on until setDispatch(false) is called.
     */
    private boolean dispatch = true;
    private boolean header;
    /**
     * Also true by default, so it stays on until setScriptDefault(false) is called.
     */
    private boolean scriptDefault = true;
    private String serial;
    private String param;
    private String serviceType;
    private String forwardService;
    private String error;

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getPattern() {
        return pattern;
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getSecure() {
        return secure;
    }

    public void setSecure(String secure) {
        this.secure = secure;
    }

    public String getAuthType() {
        return authType;
    }

    public void setAuthType(String authType) {
        this.authType = authType;
    }

    public int getXssLevel() {
        return xssLevel;
    }

    /**
     * Stores any int as given; negative values are not rejected here.
     */
    public void setXssLevel(int xssLevel) {
        this.xssLevel = xssLevel;
    }

    public boolean isInherit() {
        return inherit;
    }

    public void setInherit(boolean inherit) {
        this.inherit = inherit;
    }

    public boolean isTransaction() {
        return transaction;
    }

    public void setTransaction(boolean transaction) {
        this.transaction = transaction;
    }

    public boolean isOauth() {
        return oauth;
    }

    public void setOauth(boolean oauth) {
        this.oauth = oauth;
    }

    public boolean isPostMethod() {
        return postMethod;
    }

    public void setPostMethod(boolean postMethod) {
        this.postMethod = postMethod;
    }

    public boolean isDispatch() {
        return dispatch;
    }

    /**
     * The only way to turn off the default-on dispatch flag.
     */
    public void setDispatch(boolean dispatch) {
        this.dispatch = dispatch;
    }

    public boolean isHeader() {
        return header;
    }

    public void setHeader(boolean header) {
        this.header = header;
    }

    public boolean isScriptDefault() {
        return scriptDefault;
    }

    /**
     * The only way to turn off the default-on scriptDefault flag.
     */
    public void setScriptDefault(boolean scriptDefault) {
        this.scriptDefault = scriptDefault;
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public String getServiceType() {
        return serviceType;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public String getForwardService() {
        return forwardService;
    }

    public void setForwardService(String forwardService) {
        this.forwardService = forwardService;
    }

    public String getError() {
        return error;
    }

    /**
     * Like every string setter here, it accepts null, which puts the field back to its initial
     * state.
     */
    public void setError(String error) {
        this.error = error;
    }
}
