/*
 * Holds one activity-stream entry on top of the shared social fields: its owning organization,
 * kind, timestamps, context and application, plus an encoded page reference. The pageBuilder
 * overloads encode a page description through ActivityStreamUtil and store the result in
 * pageBase64. getAppLink hands that same stored string back to the utility for decoding, so a link
 * reflects only what the last pageBuilder or setPageBase64 call stored.
 */
package com.inet.xportal.nosql.web.streamact;

import com.inet.xportal.nosql.web.util.ActivityStreamUtil;

import java.util.Map;

/**
 * Activity Stream
 * 
 *
 */
public class ActivityStream extends SocialBase {
    private String organId;

    private String type;

    /**
     * StreamActivityService.activityBuilder sets this to the current time in milliseconds after
     * the content builder has filled the entry.
     */
    private long lastUpdate;

    /**
     * Starts at 0 unless a caller sets it.
     */
    private long expired = 0;

    private String contextID;

    private String application;

    private String pageBase64;

    public ActivityStream() {
        super();
    }

    public String[] getAppLink() {
        // Reads the stored field, so before any pageBuilder or setPageBase64 call it decodes a
        // null reference.
        return ActivityStreamUtil.pageDecodeBuilder(getPageBase64());
    }

    public void pageBuilder(String application, Map<String, Object> pageParam) {
        // Delegates with an empty prefix; the contextID overload below does the same.
        pageBuilder("", application, pageParam);
    }

    public void pageBuilder(String prefix, String application, Map<String, Object> pageParam) {
        // Replaces any page reference stored earlier; the map form and the contextID form both
        // write this one field.
        setPageBase64(ActivityStreamUtil.pageEncodeBuilder(prefix, application, pageParam));
    }

    public void pageBuilder(String application, String contextID) {
        pageBuilder("", application, contextID);
    }

    public void pageBuilder(String prefix, String application, String contextID) {
        setPageBase64(ActivityStreamUtil.pageEncodeBuilder(prefix, application, contextID));
    }

    public String getOrganId() {
        return organId;
    }

    public String getType() {
        return type;
    }

    public long getLastUpdate() {
        return lastUpdate;
    }

    public long getExpired() {
        return expired;
    }

    public String getContextID() {
        return contextID;
    }

    public String getApplication() {
        return application;
    }

    public String getPageBase64() {
        return pageBase64;
    }

    public void setOrganId(String organId) {
        this.organId = organId;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setLastUpdate(long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public void setExpired(long expired) {
        this.expired = expired;
    }

    public void setContextID(String contextID) {
        this.contextID = contextID;
    }

    public void setApplication(String application) {
        this.application = application;
    }

    public void setPageBase64(String pageBase64) {
        this.pageBase64 = pageBase64;
    }

}
