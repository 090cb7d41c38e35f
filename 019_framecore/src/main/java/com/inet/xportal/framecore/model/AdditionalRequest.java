/*
 * Mutable bean for one supplementary-data request, keyed by uuid and tied to an organ, a target
 * and a ticket. Every field has a plain getter and setter with no checks, so validation is up to
 * the callers. The files map starts as an empty HashMap so entries can be added at once, but
 * setFiles replaces it.
 */
package com.inet.xportal.framecore.model;

import com.inet.edxml.header.SignerInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * A request for external (supplementary) data sent for a ticket: the requested fields (field name to label) and who asked; stored in "expway-additional-request".
 */
public class AdditionalRequest {

    private String uuid;
    private String organId;
    private String targetID;
    private String ticketID;
    private String serialNo;
    private String requestID;
    private String subject;
    private SignerInfo author;
    private String brief;
    /**
     * Primitive long, so an unset creation time reads as 0, not null.
     */
    private long created;
    private String requestCode;
    private String requestName;
    /**
     * Boxed Long, unlike created, so it can stay null when never set. Unboxing a null into a long
     * throws NullPointerException.
     */
    private Long expiredTime;
    /**
     * Starts empty rather than null, so getFiles().put works on a fresh instance.
     */
    private Map<String, String> files = new HashMap<String, String>();

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getOrganId() {
        return organId;
    }

    public void setOrganId(String organId) {
        this.organId = organId;
    }

    public String getTargetID() {
        return targetID;
    }

    public void setTargetID(String targetID) {
        this.targetID = targetID;
    }

    public String getTicketID() {
        return ticketID;
    }

    public void setTicketID(String ticketID) {
        this.ticketID = ticketID;
    }

    public String getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    public String getRequestID() {
        return requestID;
    }

    public void setRequestID(String requestID) {
        this.requestID = requestID;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public SignerInfo getAuthor() {
        return author;
    }

    public void setAuthor(SignerInfo author) {
        this.author = author;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public long getCreated() {
        return created;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public String getRequestCode() {
        return requestCode;
    }

    public void setRequestCode(String requestCode) {
        this.requestCode = requestCode;
    }

    public String getRequestName() {
        return requestName;
    }

    public void setRequestName(String requestName) {
        this.requestName = requestName;
    }

    public Long getExpiredTime() {
        return expiredTime;
    }

    public void setExpiredTime(Long expiredTime) {
        this.expiredTime = expiredTime;
    }

    /**
     * Returns the live map, so entries added by the caller change this request directly.
     */
    public Map<String, String> getFiles() {
        return files;
    }

    /**
     * Stores the given map itself, so the caller's later changes show here. A null is kept as-is,
     * after which getFiles returns null.
     */
    public void setFiles(Map<String, String> files) {
        this.files = files;
    }
}
