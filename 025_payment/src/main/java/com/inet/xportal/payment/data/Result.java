package com.inet.xportal.payment.data;

/**
 * The answer of a payment engine: the gateway's transaction id, its code (sale/refund id or result code),
 * the response code (a PaymentStatus name or the gateway's state) and text.
 */
public class Result {

    private String agentID;
    private String transactionId;
    private String code;
    private String responseCode;
    private String responseText;

    public String getAgentID() {
        return agentID;
    }

    public void setAgentID(String agentID) {
        this.agentID = agentID;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(String responseCode) {
        this.responseCode = responseCode;
    }

    public String getResponseText() {
        return responseText;
    }

    public void setResponseText(String responseText) {
        this.responseText = responseText;
    }
}
