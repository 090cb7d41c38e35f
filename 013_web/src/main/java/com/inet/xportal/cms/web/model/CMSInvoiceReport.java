/*
 * Data record for one invoice report line. It names the author (code, name, firm) of a published
 * item, and holds price, rate, language and amount figures, payment time and status, a serial
 * number and a note. It only holds values: no field is computed from another here, so amount is
 * whatever the caller sets.
 */
package com.inet.xportal.cms.web.model;

public class CMSInvoiceReport {

    private String uuid;
    private String firm;
    private String authorCode;
    private String authorName;
    private String authorFirm;
    /**
     * All four float figures start at 0, so a report built without them reads as zero rather than
     * as missing.
     */
    private float price = 0;
    private float rate = 0;
    private float language = 0;
    private float amount = 0;
    /**
     * This is 0 until set. Nothing here ties paidTime to paidStatus, so callers have to keep the
     * two consistent themselves.
     */
    private long paidTime = 0;
    private boolean paidStatus = false;
    /**
     * The field and its accessors are spelled searialNo. The bean property name comes from the
     * accessor names, so renaming them changes that property.
     */
    private String searialNo;
    private String note;
    private String itemID;
    private long publishedTime = 0;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getFirm() {
        return firm;
    }

    public void setFirm(String firm) {
        this.firm = firm;
    }

    public String getAuthorCode() {
        return authorCode;
    }

    public void setAuthorCode(String authorCode) {
        this.authorCode = authorCode;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

	public String getAuthorFirm() {
		return authorFirm;
	}

	public void setAuthorFirm(String authorFirm) {
		this.authorFirm = authorFirm;
	}

	/**
     * @return the price
     */
    public float getPrice() {
        return price;
    }

    /**
     * @param price the price to set
     */
    public void setPrice(float price) {
        this.price = price;
    }

    /**
     * @return the rate
     */
    public float getRate() {
        return rate;
    }

    /**
     * @param rate the rate to set
     */
    public void setRate(float rate) {
        this.rate = rate;
    }

    public float getLanguage() {
        return language;
    }

    public void setLanguage(float language) {
        this.language = language;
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
     * @return the paidTime
     */
    public long getPaidTime() {
        return paidTime;
    }

    /**
     * @param paidTime the paidTime to set
     */
    public void setPaidTime(long paidTime) {
        this.paidTime = paidTime;
    }

    /**
     * @return the paidStatus
     */
    public boolean isPaidStatus() {
        return paidStatus;
    }

    /**
     * @param paidStatus the paidStatus to set
     */
    public void setPaidStatus(boolean paidStatus) {
        this.paidStatus = paidStatus;
    }

    public String getSearialNo() {
        return searialNo;
    }

    public void setSearialNo(String searialNo) {
        this.searialNo = searialNo;
    }

    /**
     * @return the note
     */
    public String getNote() {
        return note;
    }

    /**
     * @param note the note to set
     */
    public void setNote(String note) {
        this.note = note;
    }

    public long getPublishedTime() {
        return publishedTime;
    }

    public void setPublishedTime(long publishedTime) {
        this.publishedTime = publishedTime;
    }

    public String getItemID() {
        return itemID;
    }

    public void setItemID(String itemID) {
        this.itemID = itemID;
    }

}
