package com.inet.xportal.notify.message;

import com.inet.xportal.protocol.impl.AckMessageImpl;
import com.inet.xportal.web.event.EventMessage;

public class EmailMessage implements EventMessage {

    private static final long serialVersionUID = -8582566872113495207L;

    private String providerCode;
    private String[] receipients;

    private final AckMessageImpl ack;

    public EmailMessage(AckMessageImpl ack) {
        this.ack = ack;
    }

    /**
     * @return the providerCode
     */
    public String getProviderCode() {

        return providerCode;
    }

    /**
     * @param providerCode the providerCode to set
     */
    public void setProviderCode(String providerCode) {

        this.providerCode = providerCode;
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
