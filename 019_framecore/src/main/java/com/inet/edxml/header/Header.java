package com.inet.edxml.header;

/**
 * The header of an ed.xml package, holding its message header.
 */
public class Header {

    private MessageHeader messageHeader;

    public Header() {
    }

    public Header(MessageHeader messageHeader) {
        this.messageHeader = messageHeader;
    }

    public MessageHeader getMessageHeader() {
        return messageHeader;
    }

    public void setMessageHeader(MessageHeader messageHeader) {
        this.messageHeader = messageHeader;
    }
}
