/*
 * A mutable holder for one ticket, with its ids, subject, status and type, the procedure and
 * industry, the creator and firm, four points in time, a total time and a post-office flag. It
 * carries no logic, and every value is set through its own setter. RecordNote and AnalyticsRecord
 * have some fields of the same names, but no code here links them.
 */
package com.inet.xportal.expressway.data;

public class TicketDTO {

    /**
     * ticketID, ticketCode, serialNo and receiptNo are four independent strings. No setter fills
     * one from another.
     */
    private String ticketID;
    private String ticketCode;
    private String serialNo;
    private String receiptNo;
    private String subject;
    private String status;
    private String type;
    private String industry;
    /**
     * procedure and procedureName are stored separately, so changing one leaves the other as it
     * was.
     */
    private String procedure;
    private String procedureName;
    private String profileID;
    private String creator;
    private String firmName;
    private String firmAddress;
    private String firmUUID;
    /**
     * The four longs below each start at 0 until set, so a 0 also stands for a step not yet
     * reached.
     */
    private long created;
    private long appointmentTime;
    private long completed;
    private long delivered;
    /**
     * An int, set on its own and not computed from the times above.
     */
    private int totalTime;

    /**
     * Primitive, so it is false until set.
     */
    private boolean isPostOffice;

    /**
     * Under JavaBeans naming, this getter reads as a property called postOffice. The setter below
     * reads as a property called isPostOffice, so bean-based mappers see different names for
     * reading and writing this flag.
     */
    public boolean isPostOffice() {
        return isPostOffice;
    }

    public void setIsPostOffice(boolean isPostOffice) {
        this.isPostOffice = isPostOffice;
    }

    public String getTicketID() {
        return ticketID;
    }

    public void setTicketID(String ticketID) {
        this.ticketID = ticketID;
    }

    public String getTicketCode() {
        return ticketCode;
    }

    public void setTicketCode(String ticketCode) {
        this.ticketCode = ticketCode;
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

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getIndustry() {
        return industry;
    }

    public void setIndustry(String industry) {
        this.industry = industry;
    }

    public String getProcedure() {
        return procedure;
    }

    public void setProcedure(String procedure) {
        this.procedure = procedure;
    }

    public String getProcedureName() {
        return procedureName;
    }

    public void setProcedureName(String procedureName) {
        this.procedureName = procedureName;
    }

    public String getProfileID() {
        return profileID;
    }

    public void setProfileID(String profileID) {
        this.profileID = profileID;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public String getFirmName() {
        return firmName;
    }

    public void setFirmName(String firmName) {
        this.firmName = firmName;
    }

    public String getFirmAddress() {
        return firmAddress;
    }

    public void setFirmAddress(String firmAddress) {
        this.firmAddress = firmAddress;
    }

    public String getFirmUUID() {
        return firmUUID;
    }

    public void setFirmUUID(String firmUUID) {
        this.firmUUID = firmUUID;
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

    public long getDelivered() {
        return delivered;
    }

    public void setDelivered(long delivered) {
        this.delivered = delivered;
    }

    public int getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(int totalTime) {
        this.totalTime = totalTime;
    }
}
