/*
 * Event message describing one view of a CMS item for analysis. It carries the site, firm, item id
 * and the item's categories, plus two timestamps. It is a serializable bean with no logic.
 */
package com.inet.xportal.cms.web.message;

import com.inet.xportal.web.event.EventMessage;

import java.util.List;

public class CMSAnalysisMessage implements EventMessage {
    private static final long serialVersionUID = -188243993068133805L;
    private String siteID;
    private String firm;
    private String cmsItemID;
    private List<String> cmsCategory;
    /**
     * Stamped with the wall-clock milliseconds when the message object is constructed, not when it
     * is sent or handled. setRequesTime overrides it.
     */
    private long requesTime = System.currentTimeMillis();
    /**
     * Stays 0 until a caller sets it.
     */
    private long lastView = 0;

    public String getSiteID() {
        return siteID;
    }

    public void setSiteID(String siteID) {
        this.siteID = siteID;
    }

    public String getFirm() {
        return firm;
    }

    public void setFirm(String firm) {
        this.firm = firm;
    }

    public String getCmsItemID() {
        return cmsItemID;
    }

    public void setCmsItemID(String cmsItemID) {
        this.cmsItemID = cmsItemID;
    }

    public List<String> getCmsCategory() {
        return cmsCategory;
    }

    public void setCmsCategory(List<String> cmsCategory) {
        this.cmsCategory = cmsCategory;
    }

    public long getRequesTime() {
        return requesTime;
    }

    public void setRequesTime(long requesTime) {
        this.requesTime = requesTime;
    }

    public long getLastView() {
        return lastView;
    }

    public void setLastView(long lastView) {
        this.lastView = lastView;
    }

}
