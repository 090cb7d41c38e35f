/*
 * Mutable bean for a received record: identity and numbering, the procedure and subject, the
 * citizen and the receiving clerk, a set of time stamps, a status, the submitted documents and the
 * result files. It has no logic; every field has a plain getter and setter. Nothing keeps related
 * fields consistent with each other, so callers must set them together. Both lists start empty,
 * and each list setter stores the given list itself.
 */
package com.inet.xportal.framecore.model;

import com.inet.xportal.framecore.data.RecordDocDTO;
import com.inet.xportal.nosql.web.model.FileInfoModel;

import java.util.ArrayList;
import java.util.List;

/**
 * A received record (dossier) of the one-stop office: request, procedure, citizen, timing and result files; stored in "expway-record-process".
 */
public class RecordProcess {

    private String uuid;
    private String organId;
    private String additionalID;
    private String serialNo;
    private String receiptNo;
    /**
     * Boxed Integer, null until set. Auto-unboxing a null into an int throws NullPointerException.
     */
    private Integer numberOfRecord;
    private String recordBook;
    /**
     * Stored as a String. Sorting on it is lexicographic, so "10" comes before "9".
     */
    private String recordOrder;
    /**
     * Starts empty, so documents can be added at once. getDocuments returns this same list.
     */
    private List<RecordDocDTO> documents = new ArrayList<RecordDocDTO>();
    private String requestID;
    private String graphID;
    /**
     * Both flags default to false until set.
     */
    private boolean replyFor;
    private boolean urgent;
    private String procedureID;
    private String procedureName;
    private String industry;
    private String subject;
    private String organName;
    private String fullName;
    private String creator;
    private String creatorName;
    /**
     * This and the following time fields are primitive longs defaulting to 0. An unset time
     * therefore reads as 0 and cannot be told apart from a stored 0.
     */
    private long receivedTime;
    private long receivedWait;
    private long kickoffTime;
    private long citizenReceivedTime;
    private long created;
    /**
     * appointment, processCompleted and completed are separate stamps. No code here orders them or
     * derives one from another.
     */
    private long appointment;
    private long processCompleted;
    /**
     * An int, unlike the long stamps. It cannot hold an epoch millisecond value: about 1.7e12 is
     * far beyond the int maximum of about 2.1e9.
     */
    private int totalTime;
    /**
     * Free text. This class does not check it against appointment or the completion times.
     */
    private String lateReason;
    private long completed;
    /**
     * A free string. The allowed values are not defined here.
     */
    private String status;
    /**
     * Starts empty so result files can be added at once. getAttachments returns this same list.
     */
    private List<FileInfoModel> attachments = new ArrayList<FileInfoModel>();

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

    public String getAdditionalID() {
        return additionalID;
    }

    public void setAdditionalID(String additionalID) {
        this.additionalID = additionalID;
    }

    public String getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    public String getReceiptNo() {
        return receiptNo;
    }

    public void setReceiptNo(String receiptNo) {
        this.receiptNo = receiptNo;
    }

    public Integer getNumberOfRecord() {
        return numberOfRecord;
    }

    public void setNumberOfRecord(Integer numberOfRecord) {
        this.numberOfRecord = numberOfRecord;
    }

    public String getRecordBook() {
        return recordBook;
    }

    public void setRecordBook(String recordBook) {
        this.recordBook = recordBook;
    }

    public String getRecordOrder() {
        return recordOrder;
    }

    public void setRecordOrder(String recordOrder) {
        this.recordOrder = recordOrder;
    }

    /**
     * Returns the live list, so the caller's changes alter the record directly.
     */
    public List<RecordDocDTO> getDocuments() {
        return documents;
    }

    /**
     * Stores the given list itself, and null is accepted.
     */
    public void setDocuments(List<RecordDocDTO> documents) {
        this.documents = documents;
    }

    public String getRequestID() {
        return requestID;
    }

    public void setRequestID(String requestID) {
        this.requestID = requestID;
    }

    public String getGraphID() {
        return graphID;
    }

    public void setGraphID(String graphID) {
        this.graphID = graphID;
    }

    public boolean isReplyFor() {
        return replyFor;
    }

    public void setReplyFor(boolean replyFor) {
        this.replyFor = replyFor;
    }

    public boolean isUrgent() {
        return urgent;
    }

    public void setUrgent(boolean urgent) {
        this.urgent = urgent;
    }

    public String getProcedureID() {
        return procedureID;
    }

    public void setProcedureID(String procedureID) {
        this.procedureID = procedureID;
    }

    public String getProcedureName() {
        return procedureName;
    }

    public void setProcedureName(String procedureName) {
        this.procedureName = procedureName;
    }

    public String getIndustry() {
        return industry;
    }

    public void setIndustry(String industry) {
        this.industry = industry;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getOrganName() {
        return organName;
    }

    public void setOrganName(String organName) {
        this.organName = organName;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    public long getReceivedTime() {
        return receivedTime;
    }

    public void setReceivedTime(long receivedTime) {
        this.receivedTime = receivedTime;
    }

    public long getReceivedWait() {
        return receivedWait;
    }

    public void setReceivedWait(long receivedWait) {
        this.receivedWait = receivedWait;
    }

    public long getKickoffTime() {
        return kickoffTime;
    }

    public void setKickoffTime(long kickoffTime) {
        this.kickoffTime = kickoffTime;
    }

    public long getCitizenReceivedTime() {
        return citizenReceivedTime;
    }

    public void setCitizenReceivedTime(long citizenReceivedTime) {
        this.citizenReceivedTime = citizenReceivedTime;
    }

    public long getCreated() {
        return created;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public long getAppointment() {
        return appointment;
    }

    public void setAppointment(long appointment) {
        this.appointment = appointment;
    }

    public long getProcessCompleted() {
        return processCompleted;
    }

    public void setProcessCompleted(long processCompleted) {
        this.processCompleted = processCompleted;
    }

    public int getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(int totalTime) {
        this.totalTime = totalTime;
    }

    public String getLateReason() {
        return lateReason;
    }

    public void setLateReason(String lateReason) {
        this.lateReason = lateReason;
    }

    public long getCompleted() {
        return completed;
    }

    public void setCompleted(long completed) {
        this.completed = completed;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public List<FileInfoModel> getAttachments() {
        return attachments;
    }

    /**
     * Stores the given list itself, and null is accepted. After that, getAttachments returns null.
     */
    public void setAttachments(List<FileInfoModel> attachments) {
        this.attachments = attachments;
    }
}
