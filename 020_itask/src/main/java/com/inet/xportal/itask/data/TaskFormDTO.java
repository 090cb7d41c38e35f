/*
 * Gathers request-form data for display as plain fields with getters and setters and no logic.
 * Every field starts null, both lists included, so callers must check or set them before
 * iterating.
 */
package com.inet.xportal.itask.data;

import java.util.List;

/**
 * The request form of a workflow graph as shown to the requester: form info, rendered content (desktop, mobile), encoding for attachments, the request files and the start node info.
 */
public class TaskFormDTO {

    private String formID;
    private String graphID;
    /**
     * graphInput is kept as a string separate from graphID; nothing here parses or links the two.
     */
    private String graphInput;
    private String name;
    private String brief;
    /**
     * content and mcontent are independent strings; setting one never fills the other.
     */
    private String content;
    private String mcontent;
    private String enctype;
    private String encname;
    /**
     * Holds FileAttachment entries, which lack an equals override, so contains and remove work by
     * object identity.
     */
    private List<FileAttachment> attachments;
    /**
     * A raw List, so entries are not type-checked and any object can be added; readers must cast
     * each element themselves.
     */
    private List nodeInfo;

    public String getFormID() {
        return formID;
    }

    public void setFormID(String formID) {
        this.formID = formID;
    }

    public String getGraphID() {
        return graphID;
    }

    public void setGraphID(String graphID) {
        this.graphID = graphID;
    }

    public String getGraphInput() {
        return graphInput;
    }

    public void setGraphInput(String graphInput) {
        this.graphInput = graphInput;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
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

    public String getEnctype() {
        return enctype;
    }

    public void setEnctype(String enctype) {
        this.enctype = enctype;
    }

    public String getEncname() {
        return encname;
    }

    public void setEncname(String encname) {
        this.encname = encname;
    }

    public List<FileAttachment> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<FileAttachment> attachments) {
        this.attachments = attachments;
    }

    public List getNodeInfo() {
        return nodeInfo;
    }

    public void setNodeInfo(List nodeInfo) {
        this.nodeInfo = nodeInfo;
    }
}
