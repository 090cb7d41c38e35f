/*
 * Flattens one analysed request into a log record that can be stored through its DynPropBase
 * parent. The message constructor copies site, application, context, language, visitor, cookie,
 * session, URL, address, agent and timing values, derives the anonymous flag and the referer, and
 * splits the request time into calendar fields. The no-argument constructor and the setters leave
 * every field for the caller to fill. In RequestAnalyticsBO the record is built from the message,
 * adhoc properties are merged into it when present, and only then is it stored, with the returned
 * ID passed on to the statistics strategies.
 */
package com.inet.xportal.analysis.web.model;

import com.inet.xportal.analysis.web.utils.RequestUtils;
import com.inet.xportal.nosql.web.data.DynPropBase;
import com.inet.xportal.web.message.RequestAnalysisMessage;

import org.apache.shiro.util.StringUtils;

public class RequestTrackLog extends DynPropBase {

    /**
     * Not set by the message constructor, so it stays null until setUuid is called.
     */
    private String uuid;

    private String siteId;

    private String application;

    private String context;

    private String language;

    private String anonymous;

    private String referer;

    private String sessionId;

    private String cookieID;

    private String visitorId;

    /**
     * Copied from getDuration as is, with no unit conversion.
     */
    private int duration;

    private String visitorTCPIP;

    private String sourcePrevUrl;

    private String sourceUrl;

    private String userAgent;

    /**
     * Copied unchanged from the message's getLocationTime; the calendar fields below come from the
     * request time instead, so the two can differ.
     */
    private long localtime;

    private int year;

    private int month;

    private int day;

    private int hour;

    private int minute;

    private int delta;

    public RequestTrackLog() {
    }

    /**
     * Expects a non-null message: every field is read through it, so a null message throws
     * NullPointerException before anything is set.
     */
    public RequestTrackLog( RequestAnalysisMessage data ) {
        this.siteId = data.getOrganId();
        this.application = data.getApplication();
        this.context = data.getFirmContext();
        this.language = data.getLanguage();
        this.visitorId = data.getVisitorID();
        this.cookieID = data.getCookieID();
        this.sessionId = data.getSessionID();
        // Shiro's hasLength is false for both null and empty strings, so metadata of "" still
        // gives anonymous "yes", while any non-empty metadata gives "no".
        this.anonymous = StringUtils.hasLength( data.getUserMetadata() ) ? "no" : "yes";
        // With no referer the current URI stands in: a request to /home with no referer stores
        // /home as both referer and sourceUrl.
        if ( StringUtils.hasLength( data.getReferer() ) ) {
            this.referer = data.getReferer();
        } else {
            this.referer = data.getUri();
        }
        this.sourcePrevUrl = data.getPrevUri();
        this.localtime = data.getLocationTime();
        this.duration = data.getDuration();
        this.sourceUrl = data.getUri();
        this.visitorTCPIP = data.getRemoteAddress();
        this.userAgent = data.getUserAgent();
        // The parsed array is read at indexes 0 to 5 in that order, so it must hold at least six
        // values or the constructor throws ArrayIndexOutOfBoundsException.
        int[] pt = RequestUtils.timeParsing( data.getRequestTime() );
        this.year = pt[0];
        this.month = pt[1];
        this.day = pt[2];
        this.hour = pt[3];
        this.minute = pt[4];
        this.delta = pt[5];
    }

    public String getUuid() {
        return uuid;
    }

    public String getSiteId() {
        return siteId;
    }

    public String getApplication() {
        return application;
    }

    public String getContext() {
        return context;
    }

    public String getLanguage() {
        return language;
    }

    public String getAnonymous() {
        return anonymous;
    }

    public String getReferer() {
        return referer;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getCookieID() {
        return cookieID;
    }

    public String getVisitorId() {
        return visitorId;
    }

    public int getDuration() {
        return duration;
    }

    public String getVisitorTCPIP() {
        return visitorTCPIP;
    }

    public String getSourcePrevUrl() {
        return sourcePrevUrl;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public long getLocaltime() {
        return localtime;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    public int getDelta() {
        return delta;
    }

    public void setUuid( String uuid ) {
        this.uuid = uuid;
    }

    public void setSiteId( String siteId ) {
        this.siteId = siteId;
    }

    public void setApplication( String application ) {
        this.application = application;
    }

    public void setContext( String context ) {
        this.context = context;
    }

    public void setLanguage( String language ) {
        this.language = language;
    }

    public void setAnonymous( String anonymous ) {
        this.anonymous = anonymous;
    }

    public void setReferer( String referer ) {
        this.referer = referer;
    }

    public void setSessionId( String sessionId ) {
        this.sessionId = sessionId;
    }

    public void setCookieID( String cookieID ) {
        this.cookieID = cookieID;
    }

    public void setVisitorId( String visitorId ) {
        this.visitorId = visitorId;
    }

    public void setDuration( int duration ) {
        this.duration = duration;
    }

    public void setVisitorTCPIP( String visitorTCPIP ) {
        this.visitorTCPIP = visitorTCPIP;
    }

    public void setSourcePrevUrl( String sourcePrevUrl ) {
        this.sourcePrevUrl = sourcePrevUrl;
    }

    public void setSourceUrl( String sourceUrl ) {
        this.sourceUrl = sourceUrl;
    }

    public void setUserAgent( String userAgent ) {
        this.userAgent = userAgent;
    }

    public void setLocaltime( long localtime ) {
        this.localtime = localtime;
    }

    public void setYear( int year ) {
        this.year = year;
    }

    public void setMonth( int month ) {
        this.month = month;
    }

    public void setDay( int day ) {
        this.day = day;
    }

    public void setHour( int hour ) {
        this.hour = hour;
    }

    public void setMinute( int minute ) {
        this.minute = minute;
    }

    public void setDelta( int delta ) {
        this.delta = delta;
    }

}
