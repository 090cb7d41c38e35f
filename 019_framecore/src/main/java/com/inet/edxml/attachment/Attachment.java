/*
 * EdXmlBuilder writes every string field of an attachment as an XML attribute and the file's bytes
 * as Base64 text. EdXmlParser restores them and points content at a temporary file.
 */
package com.inet.edxml.attachment;

import java.io.File;

/**
 * A file carried with an exchanged document, with its field name, name, MIME type and format.
 */
public class Attachment {

    private String contentId;
    private File content;
    private String fieldName;
    private String name;
    private String mimeType;
    private String format;

    public Attachment() {
    }

    /**
     * Leaves contentId, fieldName, mimeType and format null; the builder omits null attributes, so
     * these come back null after a round trip.
     */
    public Attachment(String name, File content) {
        this.name = name;
        this.content = content;
    }

    /**
     * Returns the same value as getMimeType; there is no separate content-type field.
     */
    public String getContentType() {
        return mimeType;
    }

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public File getContent() {
        return content;
    }

    public void setContent(File content) {
        this.content = content;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }
}
