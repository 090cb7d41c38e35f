/*
 * Bean for one stored message awaiting an offline receiver, holding the sender, the encoded
 * payload and the send time.
 */
package com.inet.xportal.unifiedpush.model;

/**
 * Message kept for one offline receiver (usercode); base64 holds the JSON of the ack message.
 */
public class MessageOffline {

    private String uuid;
    private String usercode;
    private String sender;
    /**
     * Holds the payload as text. This bean neither encodes nor decodes it, so the writer and the
     * reader of the record must agree on the encoding.
     */
    private String base64;
    /**
     * A primitive long that defaults to 0 until set; this class fixes no unit for it.
     */
    private long sent;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getUsercode() {
        return usercode;
    }

    public void setUsercode(String usercode) {
        this.usercode = usercode;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getBase64() {
        return base64;
    }

    public void setBase64(String base64) {
        this.base64 = base64;
    }

    public long getSent() {
        return sent;
    }

    public void setSent(long sent) {
        this.sent = sent;
    }
}
