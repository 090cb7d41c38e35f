/*
 * Result type of loadeFormContent, which takes the same long procedure id as the detail lookup.
 */
package com.inet.web.ws.onegate.data.ap;

/**
 * The electronic form (template) of a procedure.
 */
public class ElectronicForm {

    private long id;
    /**
     * The form body is kept as one string, and no parsing happens here.
     */
    private String content;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
