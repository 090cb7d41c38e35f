/*
 * Bean for one fee line of a ticket, scoped to organId. All accessors are plain getters and
 * setters with no checks. The paid and started state lives only in the two long stamps, so callers
 * change it by setting those values.
 */
package com.inet.xportal.framecore.model;

/**
 * A fee to pay for a ticket; unpaid while paidDate is 0, payprocess is when a payment was started; stored in "expway-payment-request".
 */
public class PaymentRequest {

    private String uuid;
    private String organId;
    private String ticketID;
    /**
     * A float holds about seven significant digits. Large amounts such as 123456789.5 are stored
     * rounded, and sums of values like 0.1f are not exact.
     */
    private float amount;
    private String brief;
    /**
     * Primitive long, 0 until setCreated is called.
     */
    private long created;
    private String department;
    private String address;
    /**
     * paidDate and payprocess are primitive longs that start at 0. That default is what makes a
     * freshly built request count as unpaid and not started under the class rule.
     */
    private long paidDate;
    private long payprocess;
    private String serial;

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

    public String getTicketID() {
        return ticketID;
    }

    public void setTicketID(String ticketID) {
        this.ticketID = ticketID;
    }

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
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

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public long getPaidDate() {
        return paidDate;
    }

    public void setPaidDate(long paidDate) {
        this.paidDate = paidDate;
    }

    public long getPayprocess() {
        return payprocess;
    }

    public void setPayprocess(long payprocess) {
        this.payprocess = payprocess;
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }
}
