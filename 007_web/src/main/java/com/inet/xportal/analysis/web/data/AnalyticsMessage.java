/*
 * Carries one analysed request between processing steps. The request constructor copies the
 * browser, platform and location of the captured request and parses the account profile from it.
 * The adhoc code, country name and log flag start unset and are left for the setters. The other
 * fields can also be replaced through setters after construction.
 */
package com.inet.xportal.analysis.web.data;

import com.inet.xportal.common.profile.BaseAccountDTO;
import com.inet.xportal.web.message.RequestAnalysisMessage;
import com.inet.xportal.web.util.JSONUtils;

import java.io.Serializable;

import org.apache.shiro.util.StringUtils;

/**
 * One request to analyse: the request itself, the profile of its login user, the browser, platform
 * and location resolved for it, the adhoc code it is counted under and whether it is logged.
 */
public class AnalyticsMessage implements Serializable {

    /**
     * Fixed version id of the serialized form, so a change of fields alone does not make stored or
     * sent messages unreadable.
     */
    private static final long serialVersionUID = 1L;

    private RequestAnalysisMessage request;

    private BaseAccountDTO metadata;

    private String browser;

    private String platform;

    private String adhocCode;

    private String countryCode;

    private String countryName;

    private String region;

    private String city;

    private float latitude;

    private float longitude;

    private boolean requestLog;

    /**
     * Leaves every field at its default: null references, 0 for both coordinates and false for
     * requestLog.
     */
    public AnalyticsMessage() {
    }

    /**
     * A captured request with what it already resolved: browser, platform, location and, for an
     * account user (type 0), the account profile of its metadata attribute.
     */
    public AnalyticsMessage(RequestAnalysisMessage request) {
        // The request is kept as well as copied from, so changing a copied value with a setter
        // here leaves the request itself as it was.
        this.request = request;
        browser = request.getBrowser();
        platform = request.getPlatform();
        // Only the code is copied; countryName stays null until a setter fills it.
        countryCode = request.getCountryCode();
        region = request.getRegion();
        city = request.getCity();
        // Float coordinates are taken as the request gives them; a request with no location yields
        // whatever it returns, with no check here.
        latitude = request.getLatitude();
        longitude = request.getLongitude();
        // Only user type 0 with non-empty metadata gets a profile; hasLength treats null and ""
        // alike, so any other type or blank text leaves metadata null and never reaches JSONUtils.
        if (request.getUserType() == 0 && StringUtils.hasLength(request.getUserMetadata())) {
            metadata = JSONUtils.toObject(request.getUserMetadata(), BaseAccountDTO.class);
        }
    }

    public RequestAnalysisMessage getRequest() {
        return request;
    }

    public void setRequest(RequestAnalysisMessage request) {
        this.request = request;
    }

    public BaseAccountDTO getMetadata() {
        return metadata;
    }

    public void setMetadata(BaseAccountDTO metadata) {
        this.metadata = metadata;
    }

    public String getBrowser() {
        return browser;
    }

    public void setBrowser(String browser) {
        this.browser = browser;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getAdhocCode() {
        return adhocCode;
    }

    public void setAdhocCode(String adhocCode) {
        this.adhocCode = adhocCode;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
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

    /**
     * False unless setRequestLog is called, since neither constructor assigns it.
     */
    public boolean isRequestLog() {
        return requestLog;
    }

    public void setRequestLog(boolean requestLog) {
        this.requestLog = requestLog;
    }
}
