/*
 * Base record shared by search results and by FullReceivingRecord, which adds adId and authKey.
 * ReceivingRecordResultSet lists these plain records, while load, loadEform, save and update of
 * ReceivingRecordWebServiceClient use the full subtype. Each field has only a getter and a setter,
 * so no range rules, including those for reviews, are enforced here.
 */
package com.inet.web.ws.onegate.data.rr;

/**
 * A record received by a one-gate, as listed by a search. Dates are epoch milliseconds; reviews is the review status 0..3.
 */
public class ReceivingRecord {

    /**
     * Primitive long, so an unset id reads as 0. get takes a boxed Long instead, which can be
     * null.
     */
    private long id;
    private long docWorkId;
    private String idCardNo;
    private String fullname;
    /**
     * Held as raw epoch milliseconds, not as a Date. For example, 86400000 is one day after the
     * epoch, and new Date(value) turns the number into a Date when one is needed.
     */
    private long receiverDate;
    private long appointmentDate;
    /**
     * Plain int with no check, so a value outside 0..3 is stored as given, and an unset value
     * reads 0.
     */
    private int reviews;
    private String taskname;
    /**
     * status, responsibility and resolution are free text, and nothing here maps them to codes.
     */
    private String status;
    private String responsibility;
    private String resolution;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getDocWorkId() {
        return docWorkId;
    }

    public void setDocWorkId(long docWorkId) {
        this.docWorkId = docWorkId;
    }

    public String getIdCardNo() {
        return idCardNo;
    }

    public void setIdCardNo(String idCardNo) {
        this.idCardNo = idCardNo;
    }

    public String getFullname() {
        return fullname;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public long getReceiverDate() {
        return receiverDate;
    }

    public void setReceiverDate(long receiverDate) {
        this.receiverDate = receiverDate;
    }

    public long getAppointmentDate() {
        return appointmentDate;
    }

    public void setAppointmentDate(long appointmentDate) {
        this.appointmentDate = appointmentDate;
    }

    public int getReviews() {
        return reviews;
    }

    public void setReviews(int reviews) {
        this.reviews = reviews;
    }

    public String getTaskname() {
        return taskname;
    }

    public void setTaskname(String taskname) {
        this.taskname = taskname;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getResponsibility() {
        return responsibility;
    }

    public void setResponsibility(String responsibility) {
        this.responsibility = responsibility;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }
}
