/*
 * A mutable holder for one designed page, with its design, two content strings, creator, creation
 * time and a map of extra attributes. Nothing here validates or relates one field to another.
 */
package com.inet.xportal.design.model;

import java.util.HashMap;
import java.util.Map;

public class DesignPage {

    private String uuid;
    private String name;
    private String templateID;
    private String design;
    private String content;
    /**
     * A separate string from content. The two are set and read independently, and neither is
     * derived from the other.
     */
    private String mcontent;
    private String creator;
    /**
     * A long that is 0 until set, so a 0 cannot be told apart from a value that was never set.
     */
    private long created;
    /**
     * Starts as an empty HashMap, so getAttributes on a new page never returns null. setAttributes
     * can still store null, though. The map is handed out by reference, so callers that change it
     * change the page.
     */
    private Map<String, String> attributes = new HashMap<String, String>();

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTemplateID() {
        return templateID;
    }

    public void setTemplateID(String templateID) {
        this.templateID = templateID;
    }

    public String getDesign() {
        return design;
    }

    public void setDesign(String design) {
        this.design = design;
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

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public long getCreated() {
        return created;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public Map<String, String> getAttributes() {
        return attributes;
    }

    public void setAttributes(Map<String, String> attributes) {
        this.attributes = attributes;
    }
}
