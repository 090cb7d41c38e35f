/*
 * Holds one procedure material record as a mutable bean: text fields, two integer counts, a flag
 * and a list of attachments. Each field is read and written through its own getter and setter,
 * with no checks or conversion.
 */
package com.inet.xportal.expressway.model;

import java.util.ArrayList;
import java.util.List;

public class ProcedureMaterial {

    private String uuid;
    private String code;
    private String subject;
    private String industry;
    private String html;
    private String expenseL2;
    private String expenseL3;
    /**
     * hours and maxTimeWait are primitive ints, so an unset value reads as 0 rather than null, and
     * callers cannot tell "not given" from zero.
     */
    private int hours;
    private int maxTimeWait;
    private boolean formUI;
    /**
     * Starts as an empty list so getAttachments returns a usable list on a new object; its element
     * type is Object, so any value can be stored.
     */
    private List<Object> attachments = new ArrayList<Object>();

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getIndustry() {
        return industry;
    }

    public void setIndustry(String industry) {
        this.industry = industry;
    }

    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public String getExpenseL2() {
        return expenseL2;
    }

    public void setExpenseL2(String expenseL2) {
        this.expenseL2 = expenseL2;
    }

    public String getExpenseL3() {
        return expenseL3;
    }

    public void setExpenseL3(String expenseL3) {
        this.expenseL3 = expenseL3;
    }

    public int getHours() {
        return hours;
    }

    public void setHours(int hours) {
        this.hours = hours;
    }

    public int getMaxTimeWait() {
        return maxTimeWait;
    }

    public void setMaxTimeWait(int maxTimeWait) {
        this.maxTimeWait = maxTimeWait;
    }

    public boolean isFormUI() {
        return formUI;
    }

    public void setFormUI(boolean formUI) {
        this.formUI = formUI;
    }

    public List<Object> getAttachments() {
        return attachments;
    }

    /**
     * Replaces the list reference as given, so passing null makes later getAttachments calls
     * return null.
     */
    public void setAttachments(List<Object> attachments) {
        this.attachments = attachments;
    }
}
