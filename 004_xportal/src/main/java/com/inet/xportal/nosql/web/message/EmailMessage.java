package com.inet.xportal.nosql.web.message;

import com.inet.xportal.protocol.impl.AckMessageImpl;
import com.inet.xportal.web.event.EventMessage;

/**
 * this is a mail data encapsulation: the message that needs to be sent (ack),
 * the provider ID, the recipients of the mail, and other parameters
 *
 *
 */
public class EmailMessage implements EventMessage {

    private static final long serialVersionUID = -8582566872113495207L;

    /**
     * Only the ack is fixed at construction; provider, firm code, language and recipients stay
     * null until their setters run.
     */
    private final AckMessageImpl ack;
    private String providerID;
    private String firmCode;
    private String language;
    /**
     * The array is stored and returned by reference, so changes a caller makes after setting it
     * are seen by whoever reads the message.
     */
    private String[] receipients;

    public EmailMessage(AckMessageImpl ack) {
        this.ack = ack;
    }

    /**
     * @return the providerID
     */
    public String getProviderID() {
        return providerID;
    }

    /**
     * @param providerID the providerID to set
     */
    public void setProviderID(String providerID) {
        this.providerID = providerID;
    }

    /**
     * @return the firmCode
     */
    public String getFirmCode() {
        return firmCode;
    }

    /**
     * @param firmCode the firmCode to set
     */
    public void setFirmCode(String firmCode) {
        this.firmCode = firmCode;
    }

    /**
     * @return the language
     */
    public String getLanguage() {
        return language;
    }

    /**
     * @param language the language to set
     */
    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * @return the ack
     */
    public AckMessageImpl getAck() {
        return ack;
    }

    /**
     * @return the receipients
     */
    public String[] getReceipients() {
        return receipients;
    }

    /**
     * @param receipients the receipients to set
     */
    public void setReceipients(String[] receipients) {
        this.receipients = receipients;
    }

}
