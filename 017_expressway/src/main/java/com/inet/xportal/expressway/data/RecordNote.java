/*
 * A mutable holder for one record: the firm, department, sender, executor and brief, three points
 * in time and a total time. Each field is set on its own, and nothing here ties one to another.
 */
package com.inet.xportal.expressway.data;

public class RecordNote {

    private String firmUUID;
    private String firmName;
    private String department;
    private String sender;
    private String executor;
    private String brief;
    /**
     * The three longs below, created, appointmentTime and completed, are each 0 until set. A 0
     * therefore also stands for a step that has not yet happened.
     */
    private long created;
    private long appointmentTime;
    private long completed;
    /**
     * Set on its own, so nothing here keeps it consistent with created or completed. It is an int,
     * unlike the long times above.
     */
    private int totalTime;

    public String getFirmUUID() {
        return firmUUID;
    }

    public void setFirmUUID(String firmUUID) {
        this.firmUUID = firmUUID;
    }

    public String getFirmName() {
        return firmName;
    }

    public void setFirmName(String firmName) {
        this.firmName = firmName;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getExecutor() {
        return executor;
    }

    public void setExecutor(String executor) {
        this.executor = executor;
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

    public long getAppointmentTime() {
        return appointmentTime;
    }

    public void setAppointmentTime(long appointmentTime) {
        this.appointmentTime = appointmentTime;
    }

    public long getCompleted() {
        return completed;
    }

    public void setCompleted(long completed) {
        this.completed = completed;
    }

    public int getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(int totalTime) {
        this.totalTime = totalTime;
    }
}
