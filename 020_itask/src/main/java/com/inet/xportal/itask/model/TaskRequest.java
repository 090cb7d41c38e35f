/*
 * Holds one request submitted against a workflow: identifying strings, a status, a sealed flag,
 * several time values, the submitted JSON data, attachments, comments and external JSON entries.
 * All members are plain fields with getters and setters, nothing is validated or derived, and
 * setters store references as given. The collections and requestData start non-null and are
 * returned live, so callers mutate them in place.
 */
package com.inet.xportal.itask.model;

import com.inet.xportal.itask.data.TaskNote;
import com.inet.xportal.nosql.web.model.FileInfoModel;
import java.util.ArrayList;
import java.util.List;
import net.sf.json.JSONObject;

public class TaskRequest {

    private String uuid;
    private String appID;
    private String name;
    private String subject;
    private String formID;
    private String graphID;
    private String additionalID;
    private String organId;
    /**
     * receiptNo, requestor and status are free strings; no format or allowed values are enforced
     * here.
     */
    private String receiptNo;
    private String requestor;
    private String requestorName;
    private String status;
    /**
     * Defaults to false. No setter here checks it, so a sealed request's fields can still be
     * changed through this class.
     */
    private boolean sealed;
    /**
     * requestTime is stamped with System.currentTimeMillis() at construction, while completedTime,
     * expiredTime, appointment and amountTime stay 0 until set.
     */
    private long requestTime = System.currentTimeMillis();
    private long completedTime;
    private long expiredTime;
    private long appointment;
    private long amountTime;
    /**
     * totalTime is an int, unlike the long time fields, and defaults to 0; nothing relates it to
     * them.
     */
    private int totalTime;
    /**
     * Begins as an empty JSONObject, so getRequestData never returns null unless
     * setRequestData(null) is called. Writes made through the getter change this request's stored
     * data.
     */
    private JSONObject requestData = new JSONObject();
    private List<FileInfoModel> attachments = new ArrayList<FileInfoModel>();
    /**
     * TaskNote.equals compares only senderCode, so contains or remove with a note matches the
     * first comment by the same sender, not that specific note. Duplicate senders are allowed on
     * add.
     */
    private List<TaskNote> comments = new ArrayList<TaskNote>();
    /**
     * Each entry is a separate JSONObject with no imposed shape; the list starts empty.
     */
    private List<JSONObject> externalData = new ArrayList<JSONObject>();
    /**
     * A bare string; nothing here checks that it names an existing process instance.
     */
    private String processUUID;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getAppID() {
        return appID;
    }

    public void setAppID(String appID) {
        this.appID = appID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getFormID() {
        return formID;
    }

    public void setFormID(String formID) {
        this.formID = formID;
    }

    public String getGraphID() {
        return graphID;
    }

    public void setGraphID(String graphID) {
        this.graphID = graphID;
    }

    public String getAdditionalID() {
        return additionalID;
    }

    public void setAdditionalID(String additionalID) {
        this.additionalID = additionalID;
    }

    public String getOrganId() {
        return organId;
    }

    public void setOrganId(String organId) {
        this.organId = organId;
    }

    public String getReceiptNo() {
        return receiptNo;
    }

    public void setReceiptNo(String receiptNo) {
        this.receiptNo = receiptNo;
    }

    public String getRequestor() {
        return requestor;
    }

    public void setRequestor(String requestor) {
        this.requestor = requestor;
    }

    public String getRequestorName() {
        return requestorName;
    }

    public void setRequestorName(String requestorName) {
        this.requestorName = requestorName;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isSealed() {
        return sealed;
    }

    public void setSealed(boolean sealed) {
        this.sealed = sealed;
    }

    public long getRequestTime() {
        return requestTime;
    }

    public void setRequestTime(long requestTime) {
        this.requestTime = requestTime;
    }

    public long getCompletedTime() {
        return completedTime;
    }

    public void setCompletedTime(long completedTime) {
        this.completedTime = completedTime;
    }

    public long getExpiredTime() {
        return expiredTime;
    }

    public void setExpiredTime(long expiredTime) {
        this.expiredTime = expiredTime;
    }

    public long getAppointment() {
        return appointment;
    }

    public void setAppointment(long appointment) {
        this.appointment = appointment;
    }

    public long getAmountTime() {
        return amountTime;
    }

    public void setAmountTime(long amountTime) {
        this.amountTime = amountTime;
    }

    public int getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(int totalTime) {
        this.totalTime = totalTime;
    }

    public JSONObject getRequestData() {
        return requestData;
    }

    public void setRequestData(JSONObject requestData) {
        this.requestData = requestData;
    }

    public List<FileInfoModel> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<FileInfoModel> attachments) {
        this.attachments = attachments;
    }

    public List<TaskNote> getComments() {
        return comments;
    }

    public void setComments(List<TaskNote> comments) {
        this.comments = comments;
    }

    public List<JSONObject> getExternalData() {
        return externalData;
    }

    public void setExternalData(List<JSONObject> externalData) {
        this.externalData = externalData;
    }

    public String getProcessUUID() {
        return processUUID;
    }

    public void setProcessUUID(String processUUID) {
        this.processUUID = processUUID;
    }
}
