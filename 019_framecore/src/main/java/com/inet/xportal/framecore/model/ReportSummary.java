/*
 * Flat bean for one summary report row. It holds request, procedure and citizen fields, the
 * record's times and status, three lateness flags and the fields of one task. It has no logic;
 * each field has a plain getter and setter. The flags are stored values that are not computed from
 * the times here. count is a primitive int starting at 0, so a row adds nothing to a grouped sum
 * until setCount is called.
 */
package com.inet.xportal.framecore.model;

/**
 * One report row per organ, request and task (copied from the RecordProcess, then given the task fields); stored in "expway-report-summary". count is summed by the grouped report queries.
 */
public class ReportSummary {

    private String uuid;
    private String organId;
    /**
     * The request fields sit beside the procedure fields, so one row carries both sets of
     * identifiers without a lookup.
     */
    private String requestID;
    private String requestName;
    private String requestSubject;
    private String procedureID;
    private String procedureName;
    private String industry;
    private String subject;
    /**
     * Number strings copied as text. Sorting them is lexicographic.
     */
    private String serialNo;
    private String receiptNo;
    /**
     * Citizen values are flat strings on the row, so reports read them without loading the record.
     */
    private String citizenID;
    private String citizenName;
    private String citizenIdentity;
    /**
     * A String, not a time value, so ordering by birthday depends on the text format stored.
     */
    private String citizenBirthday;
    /**
     * These four record stamps are primitive longs defaulting to 0, so an unset time reads as 0.
     */
    private long created;
    private long appointment;
    private long completed;
    private long processCompleted;
    /**
     * A free string. The allowed values are not defined here.
     */
    private String status;
    /**
     * Starts at 0. A row stored without setCount contributes 0 to a summed count, and setCount(1)
     * makes it count once.
     */
    private int count;
    /**
     * Both flags default to false. They stay false unless a caller sets them, whatever the stored
     * times are.
     */
    private boolean processLate;
    private boolean citizenLate;
    /**
     * The task fields start null or 0 and stay that way until the task part of the row is filled.
     */
    private String taskID;
    private String taskName;
    /**
     * The processor ID and display name are stored separately, so the name is whatever was set on
     * the row.
     */
    private String taskProcessor;
    private String taskProcessorName;
    /**
     * Task stamps are primitive longs defaulting to 0, like the record stamps.
     */
    private long taskCreated;
    private long taskExpiredTask;
    private long taskCompletedTime;
    /**
     * Stored like the other late flags. It is not derived from taskExpiredTask or
     * taskCompletedTime in this class.
     */
    private boolean taskLate;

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

    public String getRequestID() {
        return requestID;
    }

    public void setRequestID(String requestID) {
        this.requestID = requestID;
    }

    public String getRequestName() {
        return requestName;
    }

    public void setRequestName(String requestName) {
        this.requestName = requestName;
    }

    public String getRequestSubject() {
        return requestSubject;
    }

    public void setRequestSubject(String requestSubject) {
        this.requestSubject = requestSubject;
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

    public String getCitizenID() {
        return citizenID;
    }

    public void setCitizenID(String citizenID) {
        this.citizenID = citizenID;
    }

    public String getCitizenName() {
        return citizenName;
    }

    public void setCitizenName(String citizenName) {
        this.citizenName = citizenName;
    }

    public String getCitizenIdentity() {
        return citizenIdentity;
    }

    public void setCitizenIdentity(String citizenIdentity) {
        this.citizenIdentity = citizenIdentity;
    }

    public String getCitizenBirthday() {
        return citizenBirthday;
    }

    public void setCitizenBirthday(String citizenBirthday) {
        this.citizenBirthday = citizenBirthday;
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

    public long getCompleted() {
        return completed;
    }

    public void setCompleted(long completed) {
        this.completed = completed;
    }

    public long getProcessCompleted() {
        return processCompleted;
    }

    public void setProcessCompleted(long processCompleted) {
        this.processCompleted = processCompleted;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getCount() {
        return count;
    }

    /**
     * No range check: any int is kept, including a negative one, which would lower a summed total.
     */
    public void setCount(int count) {
        this.count = count;
    }

    public boolean isProcessLate() {
        return processLate;
    }

    public void setProcessLate(boolean processLate) {
        this.processLate = processLate;
    }

    public boolean isCitizenLate() {
        return citizenLate;
    }

    public void setCitizenLate(boolean citizenLate) {
        this.citizenLate = citizenLate;
    }

    public String getTaskID() {
        return taskID;
    }

    public void setTaskID(String taskID) {
        this.taskID = taskID;
    }

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public String getTaskProcessor() {
        return taskProcessor;
    }

    public void setTaskProcessor(String taskProcessor) {
        this.taskProcessor = taskProcessor;
    }

    public String getTaskProcessorName() {
        return taskProcessorName;
    }

    public void setTaskProcessorName(String taskProcessorName) {
        this.taskProcessorName = taskProcessorName;
    }

    public long getTaskCreated() {
        return taskCreated;
    }

    public void setTaskCreated(long taskCreated) {
        this.taskCreated = taskCreated;
    }

    public long getTaskExpiredTask() {
        return taskExpiredTask;
    }

    public void setTaskExpiredTask(long taskExpiredTask) {
        this.taskExpiredTask = taskExpiredTask;
    }

    public long getTaskCompletedTime() {
        return taskCompletedTime;
    }

    public void setTaskCompletedTime(long taskCompletedTime) {
        this.taskCompletedTime = taskCompletedTime;
    }

    public boolean isTaskLate() {
        return taskLate;
    }

    public void setTaskLate(boolean taskLate) {
        this.taskLate = taskLate;
    }
}
