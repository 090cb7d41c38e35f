/*
 * Mutable serialisable bean with what was recorded about one web request: network origin, session,
 * page, browser and device, organisation, user, visitor location and timings. logMessageBuilder
 * copies part of it into a new system log entry. Several accessors are aliases over the same
 * fields: LoginUser maps to userLogin, RequesTime to requestTime and getDeviceRequest to
 * deviceType. A value set under one name is therefore read under the other. adhocs and reqdata
 * start empty, have no setters and are filled through their getters.
 */
package com.inet.xportal.web.message;

import com.inet.xportal.web.event.EventMessage;
import com.inet.xportal.web.model.SystemLogMessage;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * One analysed web request (who, where, which device, which page), submitted to the analytics.
 */
public class RequestAnalysisMessage implements Serializable, EventMessage {

    private static final long serialVersionUID = 1L;

    private String remoteAddress;
    private String remoteHost;
    private String hostAddress;
    private String sessionID;
    /**
     * The only page address copied into the log entry; prevUri and referer are not copied.
     */
    private String uri;
    private String prevUri;
    private String referer;
    private String method;
    private String userAgent;
    private String browser;
    private String deviceType;
    private String platform;
    private String version;
    private String firmContext;
    private String organId;
    private String application;
    private String userLogin;
    /**
     * Stays 0 when never set, as do the other numeric fields.
     */
    private int userType;
    private String userMetadata;
    private boolean loginPage;
    private String cookieID;
    private String visitorID;
    private String language;
    private String countryCode;
    private String region;
    private String city;
    /**
     * latitude, longitude and locationTime all default to 0, so an unset location reads as 0,0 at
     * time 0.
     */
    private float latitude;
    private float longitude;
    private long locationTime;
    private int requestLength;
    private long requestTime;
    private int duration;
    private int processTime;
    private long processData;
    /**
     * Has no setter, so the map is never null; extra values are put through getAdhocs.
     */
    private Map<String, Object> adhocs = new HashMap<>();

    public String getRemoteAddress() {
        return remoteAddress;
    }

    public void setRemoteAddress(String remoteAddress) {
        this.remoteAddress = remoteAddress;
    }

    public String getRemoteHost() {
        return remoteHost;
    }

    public void setRemoteHost(String remoteHost) {
        this.remoteHost = remoteHost;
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

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getPrevUri() {
        return prevUri;
    }

    public void setPrevUri(String prevUri) {
        this.prevUri = prevUri;
    }

    public String getReferer() {
        return referer;
    }

    public void setReferer(String referer) {
        this.referer = referer;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public String getBrowser() {
        return browser;
    }

    public void setBrowser(String browser) {
        this.browser = browser;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getFirmContext() {
        return firmContext;
    }

    public void setFirmContext(String firmContext) {
        this.firmContext = firmContext;
    }

    public String getOrganId() {
        return organId;
    }

    public void setOrganId(String organId) {
        this.organId = organId;
    }

    public String getApplication() {
        return application;
    }

    public void setApplication(String application) {
        this.application = application;
    }

    public String getUserLogin() {
        return userLogin;
    }

    public void setUserLogin(String userLogin) {
        this.userLogin = userLogin;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public String getUserMetadata() {
        return userMetadata;
    }

    public void setUserMetadata(String userMetadata) {
        this.userMetadata = userMetadata;
    }

    public boolean isLoginPage() {
        return loginPage;
    }

    public void setLoginPage(boolean loginPage) {
        this.loginPage = loginPage;
    }

    public String getCookieID() {
        return cookieID;
    }

    public void setCookieID(String cookieID) {
        this.cookieID = cookieID;
    }

    public String getVisitorID() {
        return visitorID;
    }

    public void setVisitorID(String visitorID) {
        this.visitorID = visitorID;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public float getLatitude() {
        return latitude;
    }

    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    public float getLongitude() {
        return longitude;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }

    public long getLocationTime() {
        return locationTime;
    }

    public void setLocationTime(long locationTime) {
        this.locationTime = locationTime;
    }

    public int getRequestLength() {
        return requestLength;
    }

    public void setRequestLength(int requestLength) {
        this.requestLength = requestLength;
    }

    public long getRequestTime() {
        return requestTime;
    }

    public void setRequestTime(long requestTime) {
        this.requestTime = requestTime;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getProcessTime() {
        return processTime;
    }

    public void setProcessTime(int processTime) {
        this.processTime = processTime;
    }

    public long getProcessData() {
        return processData;
    }

    public void setProcessData(long processData) {
        this.processData = processData;
    }

    /**
     * Returns the live map rather than a copy; a caller's changes show up in this message.
     */
    public Map<String, Object> getAdhocs() {
        return adhocs;
    }

    /**
     * The system log entry of this request: its application, firm, organisation, page, user and
     * device.
     */
    public SystemLogMessage logMessageBuilder() {
        // Builds a new entry on each call. Later changes to this request do not reach an entry
        // built earlier.
        SystemLogMessage msg = new SystemLogMessage();
        msg.setApplication(application);
        // firmContext is stored in the entry as its firm prefix.
        msg.setFirmPrefix(firmContext);
        msg.setOrganId(organId);
        // sessionID, userType, queryString, loginName and the location fields are not copied into
        // the entry.
        msg.setPageUrl(uri);
        // Uses userLogin, the field that setLoginUser also writes.
        msg.setUsername(userLogin);
        msg.setUserAgent(userAgent);
        msg.setRemoteAddress(remoteAddress);
        msg.setBrowser(browser);
        msg.setDeviceType(deviceType);
        return msg;
    }

    // The names the analytics part (007) reads the request under.
    private String queryString;

    /**
     * Separate from uri and not copied by logMessageBuilder.
     */
    public String getQueryString() {
        return queryString;
    }

    public void setQueryString(String queryString) {
        this.queryString = queryString;
    }

    /**
     * Alias of getUserLogin: both return userLogin.
     */
    public String getLoginUser() {
        return userLogin;
    }

    /**
     * Same value as getRequestTime.
     */
    public long getRequesTime() {
        return requestTime;
    }

    /**
     * Returns deviceType, the same value as getDeviceType.
     */
    public String getDeviceRequest() {
        return deviceType;
    }

    // What the login filter (037) records of a login.
    private String loginName;
    /**
     * Final, created empty and without a setter, so this map object never changes; only its
     * entries do.
     */
    private final Map<String, Object> reqdata = new HashMap<>();

    /**
     * Writes requestTime, so setRequestTime and setRequesTime overwrite each other and the later
     * call wins.
     */
    public void setRequesTime(long requestTime) {
        this.requestTime = requestTime;
    }

    /**
     * Writes userLogin, so setUserLogin and setLoginUser share one field. loginName is a separate
     * field.
     */
    public void setLoginUser(String loginUser) {
        this.userLogin = loginUser;
    }

    /**
     * Not derived from userLogin and not copied by logMessageBuilder; it stays null unless set.
     */
    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    /**
     * The request data (parameters, headers, device) dumped for the analytics.
     */
    public Map<String, Object> getReqdata() {
        // Returns the live map rather than a copy; what one caller puts in is seen by every later
        // reader.
        return reqdata;
    }
}
