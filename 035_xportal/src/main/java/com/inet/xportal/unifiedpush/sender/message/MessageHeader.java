/*
 * An immutable, serializable snapshot of an ack message's application, organization, sender and
 * sent time, copied once at construction.
 */
package com.inet.xportal.unifiedpush.sender.message;

import com.inet.xportal.protocol.impl.AckMessageImpl;

import java.io.Serializable;

public class MessageHeader implements Serializable
{
    private final static long serialVersionUID = -644870711132738109L;

    private final String application;

    private final String organization;

    private final String sender;

    private final long sent;

    /**
     * Leaves every field null and sent at 0.
     */
    public MessageHeader()
    {
        application = null;
        organization = null;
        sender = null;
        sent = 0L;
    }

    /**
     * The message must be non-null. Values are read once, so later changes to the ack message do
     * not reach this header.
     */
    public MessageHeader(AckMessageImpl message)
    {
        this.application = message.getApplication();
        this.organization = message.getOrganization();
        this.sender = message.getSender();
        this.sent = message.getSent();
    }

    public String getApplication()
    {
        return application;
    }

    public String getOrganization()
    {
        return organization;
    }

    public String getSender()
    {
        return sender;
    }

    public long getSent()
    {
        return sent;
    }
}
