package com.inet.xportal.cms.web.model;

/**
 * Payment record for one writer: an amount in a currency, paid on paiddate, with free-text notes.
 */
public class CMSInvoiceWriter {
    private String uuid;
    private String firm;
    private String writercode;
    private String writername;
    /**
     * amount and paiddate have no initializer, so they read 0 until set. Like other floats here,
     * amount keeps only about 7 significant digits, and nothing in this class checks currency
     * against amount.
     */
    private float amount;
    private String currency;
    private long paiddate;
    private String paidnotes;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * @return the firm
     */
    public String getFirm() {
        return firm;
    }

    /**
     * @param firm the firm to set
     */
    public void setFirm(String firm) {
        this.firm = firm;
    }

    public String getWritercode() {
        return writercode;
    }

    public void setWritercode(String writercode) {
        this.writercode = writercode;
    }

    public String getWritername() {
        return writername;
    }

    public void setWritername(String writername) {
        this.writername = writername;
    }

    /**
     * @return the amount
     */
    public float getAmount() {
        return amount;
    }

    /**
     * @param amount the amount to set
     */
    public void setAmount(float amount) {
        this.amount = amount;
    }

    /**
     * @return the currency
     */
    public String getCurrency() {
        return currency;
    }

    /**
     * @param currency the currency to set
     */
    public void setCurrency(String currency) {
        this.currency = currency;
    }

    /**
     * @return the paiddate
     */
    public long getPaiddate() {
        return paiddate;
    }

    /**
     * @param paiddate the paiddate to set
     */
    public void setPaiddate(long paiddate) {
        this.paiddate = paiddate;
    }

    /**
     * @return the paidnotes
     */
    public String getPaidnotes() {
        return paidnotes;
    }

    /**
     * @param paidnotes the paidnotes to set
     */
    public void setPaidnotes(String paidnotes) {
        this.paidnotes = paidnotes;
    }
}
