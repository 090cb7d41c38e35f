/*
 * Pairs the header with the attachment list; EdXmlBuilder writes an Ed out and EdXmlParser fills a
 * new one.
 */
package com.inet.edxml;

import com.inet.edxml.attachment.Attachment;
import com.inet.edxml.header.Header;

import java.util.ArrayList;
import java.util.List;

/**
 * An ed.xml package: its header and its attached files.
 */
public class Ed {

    private Header header;
    /**
     * Starts empty so the parser can add attachments to an Ed made with the no-arg constructor.
     */
    private List<Attachment> attachments = new ArrayList<Attachment>();

    public Ed() {
    }

    public Ed(Header header, List<Attachment> attachments) {
        this.header = header;
        // A null list keeps the empty default, so right after this constructor getAttachments does
        // not return null.
        if (attachments != null) {
            this.attachments = attachments;
        }
    }

    public Header getHeader() {
        return header;
    }

    public void setHeader(Header header) {
        this.header = header;
    }

    public List<Attachment> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<Attachment> attachments) {
        this.attachments = attachments;
    }
}
