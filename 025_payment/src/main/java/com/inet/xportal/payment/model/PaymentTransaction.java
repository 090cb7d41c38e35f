/*
 * Records one payment call for an order: the order and its title, the agent, a sequence number,
 * amount and currency, the action taken, its creation time, and the gateway's response id and
 * text. It also holds the payment method, transaction id and a code id. It is a mutable bean only,
 * and getters return what the setters stored.
 */
package com.inet.xportal.payment.model;

public class PaymentTransaction {

    private String uuid;
    private String orderID;
    private String orderTitle;
    private String agentID;
    /**
     * sequenceID is a primitive int, so an unset record reads 0. Nothing here makes it unique or
     * increments it.
     */
    private int sequenceID;
    /**
     * amount is a float, so a value such as 19.99 is stored only approximately, and summing many
     * of them can drift from the exact decimal total.
     */
    private float amount;
    private String currencyCode;
    private String paymentAction;
    /**
     * created is a primitive long and reads 0 until set. This class does not fix its unit.
     */
    private long created;
    private String responseID;
    private String responseText;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public String getOrderTitle() {
        return orderTitle;
    }

    public void setOrderTitle(String orderTitle) {
        this.orderTitle = orderTitle;
    }

    public String getAgentID() {
        return agentID;
    }

    public void setAgentID(String agentID) {
        this.agentID = agentID;
    }

    public int getSequenceID() {
        return sequenceID;
    }

    public void setSequenceID(int sequenceID) {
        this.sequenceID = sequenceID;
    }

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public String getPaymentAction() {
        return paymentAction;
    }

    public void setPaymentAction(String paymentAction) {
        this.paymentAction = paymentAction;
    }

    public long getCreated() {
        return created;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public String getResponseID() {
        return responseID;
    }

    public void setResponseID(String responseID) {
        this.responseID = responseID;
    }

    public String getResponseText() {
        return responseText;
    }

    public void setResponseText(String responseText) {
        this.responseText = responseText;
    }

    /**
     * paymentMethod, transactionId and codeID are plain strings, null until set, and behave like
     * the properties declared above.
     */
    private String paymentMethod;

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    private String transactionId;

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    private String codeID;

    public String getCodeID() {
        return codeID;
    }

    public void setCodeID(String codeID) {
        this.codeID = codeID;
    }
}
