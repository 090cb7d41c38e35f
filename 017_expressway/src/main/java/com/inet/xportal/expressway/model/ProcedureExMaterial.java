/*
 * Holds one material entry of a procedure as a plain mutable bean: identifiers, hour and wait
 * counts, a cost, HTML content, attached file templates and two flags. A no-argument constructor
 * and getter/setter pairs for each field let it be filled field by field, and no method checks or
 * derives a value, so any validation is up to callers.
 */
package com.inet.xportal.expressway.model;

import com.inet.xportal.expressway.data.FileTemplate;
import com.inet.xportal.web.annotation.XPortalModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Annotated as an XPortal model named gateprocdmaterialmodel with json-xstream output; the class
 * has no logic beyond field access.
 */
@XPortalModel(name = "gateprocdmaterialmodel", result = "json-xstream")
public class ProcedureExMaterial {
    private String uuid;
    private String materialUUID;
    private String profileID;
    /**
     * The counts start at 0 and cost at 0L, so an unset number reads as zero rather than failing.
     */
    private int hours = 0;
    private String expenseL2;
    private String expenseL3;
    private int maxTimeWait = 0;
    private long cost;
    private boolean attachIncluded = false;
    private String html;
    /**
     * Starts as an empty list, so getAttachments returns a usable list unless setAttachments has
     * been given null.
     */
    private List<FileTemplate> attachments = new ArrayList<>();
    /**
     * Defaults to true, unlike attachIncluded, so a freshly built instance counts as postOffice
     * without any setter call.
     */
    private boolean postOffice = true;

    public ProcedureExMaterial() {
        //default no-args constructor
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getMaterialUUID() {
        return materialUUID;
    }

    public void setMaterialUUID(String materialUUID) {
        this.materialUUID = materialUUID;
    }

    public String getProfileID() {
        return profileID;
    }

    public void setProfileID(String profileID) {
        this.profileID = profileID;
    }

    public int getHours() {
        return hours;
    }

    public void setHours(int hours) {
        this.hours = hours;
    }

    public String getExpenseL2() {
        return expenseL2;
    }

    public void setExpenseL2(String expenseL2) {
        this.expenseL2 = expenseL2;
    }

    public String getExpenseL3() {
        return expenseL3;
    }

    public void setExpenseL3(String expenseL3) {
        this.expenseL3 = expenseL3;
    }

    public int getMaxTimeWait() {
        return maxTimeWait;
    }

    public void setMaxTimeWait(int maxTimeWait) {
        this.maxTimeWait = maxTimeWait;
    }

    public long getCost() {
        return cost;
    }

    public void setCost(long cost) {
        this.cost = cost;
    }

    public boolean isAttachIncluded() {
        return attachIncluded;
    }

    public void setAttachIncluded(boolean attachIncluded) {
        this.attachIncluded = attachIncluded;
    }

    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    /**
     * Returns the live list, not a copy, so a caller that adds templates through it changes this
     * object directly.
     */
    public List<FileTemplate> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<FileTemplate> attachments) {
        this.attachments = attachments;
    }

    public boolean isPostOffice() {
        return postOffice;
    }

    public void setPostOffice(boolean postOffice) {
        this.postOffice = postOffice;
    }
}
