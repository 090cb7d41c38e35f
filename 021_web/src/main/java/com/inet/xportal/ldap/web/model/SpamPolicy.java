/*
 * Holds one spam report: who reported it, when, the subject, whether it has been applied, and
 * free-form JSON detail.
 */
package com.inet.xportal.ldap.web.model;

import net.sf.json.JSONObject;

public class SpamPolicy {

    /**
     * The uuid starts null and is only set through setUuid.
     */
    private String uuid;
    
    private String reportUsercode;
    
    private String reportFullname;
    
    /**
     * The report date defaults to the creation time in epoch milliseconds, so a freshly built
     * policy is already stamped.
     */
    private long reportDate = System.currentTimeMillis();
    
    private boolean applied = false;
    
    private String subject;
    
    /**
     * Detail starts as an empty JSON object, so getDetail gives a usable object until setDetail
     * replaces it with the reference passed in.
     */
    private JSONObject detail = new JSONObject();

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getReportUsercode() {
        return reportUsercode;
    }

    public void setReportUsercode(String reportUsercode) {
        this.reportUsercode = reportUsercode;
    }

    public String getReportFullname() {
        return reportFullname;
    }

    public void setReportFullname(String reportFullname) {
        this.reportFullname = reportFullname;
    }

    public long getReportDate() {
        return reportDate;
    }

    public void setReportDate(long reportDate) {
        this.reportDate = reportDate;
    }

    public boolean isApplied() {
        return applied;
    }

    public void setApplied(boolean applied) {
        this.applied = applied;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public JSONObject getDetail() {
        return detail;
    }

    public void setDetail(JSONObject detail) {
        this.detail = detail;
    }
}
