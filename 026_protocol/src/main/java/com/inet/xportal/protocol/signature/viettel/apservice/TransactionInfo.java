/*
 * Carries the fields of one call to the AP web service port, in either direction, as plain get/set
 * pairs with no checks, defaults or derived values, so every field stays null until its setter
 * runs. Both methods of the port take and return this type, so which fields matter depends on the
 * call and not on anything the class enforces.
 */
package com.inet.xportal.protocol.signature.viettel.apservice;

import java.util.List;

/**
 * A request to, or answer of, the Viettel AP web service (see VTToolkit): the request fields
 * VTToolkit sets and the answer fields it reads (error code, signature, certificates).
 */
public class TransactionInfo {
    private String apId;
    private String msspId;
    private String processCode;
    private String msisdn;
    private String certSerial;
    /**
     * Boxed, like the other numeric fields: null marks an unset id, which a primitive could not
     * tell apart from 0. Unboxing a null getter result throws NullPointerException.
     */
    private Long requestId;
    private String reqDate;
    private String msgMode;
    /**
     * Like requestId, timeout is a Long with no unit or range fixed here.
     */
    private Long timeout;
    /**
     * The class puts no range on forcePIN, runImm or sigType, so any Integer, or null, is kept as
     * given.
     */
    private Integer forcePIN;
    private Integer runImm;
    private Integer sigType;
    private String dataDisplay;
    private String dataSign;
    private String mac;
    /**
     * errorCode is text, not a number, so checks against it need String equality.
     */
    private String errorCode;
    private String signature;
    /**
     * Null until set; there is no empty-list default.
     */
    private List<String> certList;

    public String getApId() {
        return apId;
    }

    public void setApId(String apId) {
        this.apId = apId;
    }

    public String getMsspId() {
        return msspId;
    }

    public void setMsspId(String msspId) {
        this.msspId = msspId;
    }

    public String getProcessCode() {
        return processCode;
    }

    public void setProcessCode(String processCode) {
        this.processCode = processCode;
    }

    public String getMsisdn() {
        return msisdn;
    }

    public void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
    }

    public String getCertSerial() {
        return certSerial;
    }

    public void setCertSerial(String certSerial) {
        this.certSerial = certSerial;
    }

    public Long getRequestId() {
        return requestId;
    }

    public void setRequestId(Long requestId) {
        this.requestId = requestId;
    }

    public String getReqDate() {
        return reqDate;
    }

    public void setReqDate(String reqDate) {
        this.reqDate = reqDate;
    }

    public String getMsgMode() {
        return msgMode;
    }

    public void setMsgMode(String msgMode) {
        this.msgMode = msgMode;
    }

    public Long getTimeout() {
        return timeout;
    }

    public void setTimeout(Long timeout) {
        this.timeout = timeout;
    }

    public Integer getForcePIN() {
        return forcePIN;
    }

    public void setForcePIN(Integer forcePIN) {
        this.forcePIN = forcePIN;
    }

    public Integer getRunImm() {
        return runImm;
    }

    public void setRunImm(Integer runImm) {
        this.runImm = runImm;
    }

    public Integer getSigType() {
        return sigType;
    }

    public void setSigType(Integer sigType) {
        this.sigType = sigType;
    }

    public String getDataDisplay() {
        return dataDisplay;
    }

    public void setDataDisplay(String dataDisplay) {
        this.dataDisplay = dataDisplay;
    }

    public String getDataSign() {
        return dataSign;
    }

    public void setDataSign(String dataSign) {
        this.dataSign = dataSign;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public List<String> getCertList() {
        return certList;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later changes to it, or to the list
     * getCertList returns, alter this object.
     */
    public void setCertList(List<String> certList) {
        this.certList = certList;
    }
}
