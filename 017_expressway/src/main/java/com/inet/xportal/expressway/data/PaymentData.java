/*
 * A mutable holder for one payment: its serial, two payment URLs, paid and created times, amount,
 * brief and the paying department and address. Nothing here derives or checks a value.
 */
package com.inet.xportal.expressway.data;

public class PaymentData {

    private String serial;
    private String paymentUrl;
    private String paymentMUrl;
    /**
     * A long that is 0 until set, so an unpaid record and a paid one with an unset date both read
     * 0.
     */
    private long paidDate;
    /**
     * Kept as a float, so decimal amounts such as 0.1 are held approximately and sums can drift in
     * the last digits.
     */
    private float amount;
    private String brief;
    /**
     * Like paidDate, a long that is 0 until set.
     */
    private long created;
    private String department;
    private String address;

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public String getPaymentUrl() {
        return paymentUrl;
    }

    public void setPaymentUrl(String paymentUrl) {
        this.paymentUrl = paymentUrl;
    }

    public String getPaymentMUrl() {
        return paymentMUrl;
    }

    public void setPaymentMUrl(String paymentMUrl) {
        this.paymentMUrl = paymentMUrl;
    }

    public long getPaidDate() {
        return paidDate;
    }

    public void setPaidDate(long paidDate) {
        this.paidDate = paidDate;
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
}
