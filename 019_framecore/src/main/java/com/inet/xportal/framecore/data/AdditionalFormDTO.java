/*
 * Read model built from an AdditionalPackage. The copy constructor takes every package field
 * except the two rendered contents, and those stay null until setContent and setMcontent are
 * called. Apart from those two, fields have getters only. An instance made with the no-argument
 * constructor therefore keeps them null or 0 for good. The constructor stores the list and JSON
 * references exactly as the package getters return them.
 */
package com.inet.xportal.framecore.data;

import com.inet.edxml.header.Organization;
import com.inet.edxml.header.SignerInfo;
import com.inet.xportal.itask.data.FileAttachment;
import com.inet.xportal.itask.model.AdditionalPackage;
import com.inet.xportal.nosql.web.model.FileInfoModel;

import java.util.List;

import net.sf.json.JSONObject;

/**
 * An additional package as shown to the receiver: the package data, and the form UI rendered
 * with the package's request data (content for the desktop form, mcontent for the mobile one).
 */
public class AdditionalFormDTO {

    private String uuid;
    private String subject;
    private String note;
    private String formUI;
    private Organization sourceAddress;
    private SignerInfo author;
    /**
     * The request data the form is rendered with. It is the same object the package returned, so
     * changes made through either one show in both.
     */
    private JSONObject requestData;
    private List<FileInfoModel> files;
    private List<FileAttachment> attachments;
    /**
     * Both times are primitive longs copied unchanged from the package. They read 0 if built with
     * the no-argument constructor.
     */
    private long requestTime;
    private long appointment;
    private String status;
    /**
     * The only fields not filled by the copy constructor. Each stays null until its setter is
     * called with the rendered form.
     */
    private String content;
    private String mcontent;

    public AdditionalFormDTO() {
    }

    /**
     * pack must not be null, because its getters are called directly with no check.
     */
    public AdditionalFormDTO(AdditionalPackage pack) {
        this.uuid = pack.getUuid();
        this.subject = pack.getSubject();
        this.note = pack.getNote();
        this.formUI = pack.getFormUI();
        this.sourceAddress = pack.getSourceAddress();
        this.author = pack.getAuthor();
        this.requestData = pack.getRequestData();
        this.files = pack.getFiles();
        this.attachments = pack.getAttachments();
        this.requestTime = pack.getRequestTime();
        this.appointment = pack.getAppointment();
        this.status = pack.getStatus();
    }

    public String getUuid() {
        return uuid;
    }

    public String getSubject() {
        return subject;
    }

    public String getNote() {
        return note;
    }

    public String getFormUI() {
        return formUI;
    }

    public Organization getSourceAddress() {
        return sourceAddress;
    }

    public SignerInfo getAuthor() {
        return author;
    }

    public JSONObject getRequestData() {
        return requestData;
    }

    public List<FileInfoModel> getFiles() {
        return files;
    }

    public List<FileAttachment> getAttachments() {
        return attachments;
    }

    public long getRequestTime() {
        return requestTime;
    }

    public long getAppointment() {
        return appointment;
    }

    public String getStatus() {
        return status;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getMcontent() {
        return mcontent;
    }

    public void setMcontent(String mcontent) {
        this.mcontent = mcontent;
    }
}
