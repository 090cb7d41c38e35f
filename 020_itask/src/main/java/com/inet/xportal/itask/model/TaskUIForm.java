/*
 * Holds the definition of a request form: descriptive strings, rendered content for two layouts,
 * script snippets, flags, a count, two string maps, a list of data-service names and a list of
 * FileAttachment files. It has no behavior beyond getters and setters. Its collections start empty
 * and are handed out live, so callers fill them in place.
 */
package com.inet.xportal.itask.model;

import com.inet.xportal.itask.data.FileAttachment;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskUIForm {

    private String uuid;
    private String name;
    private String brief;
    private String graphID;
    private String graphInput;
    private String pluginName;
    private String creator;
    private String fullname;
    /**
     * content and mcontent are separate strings; setting one leaves the other untouched, so a
     * caller must fill each one it needs.
     */
    private String content;
    private String mcontent;
    /**
     * jsfunction and jsmask are stored as plain strings; this class neither parses nor runs them.
     */
    private String jsfunction;
    private String jsmask;
    private boolean attachment;
    /**
     * A boxed Boolean with three states: null until set, then true or false. Unboxing it into a
     * boolean while it is still null throws NullPointerException, so compare with Boolean.TRUE or
     * check for null first.
     */
    private Boolean mobile;
    /**
     * Defaults to 0 and is never changed by this class.
     */
    private int count;
    /**
     * attributes and attrlabels are separate HashMaps, so a key in one has no enforced match in
     * the other. Iteration order is not kept, and a null key or value is accepted.
     */
    private Map<String, String> attributes = new HashMap<String, String>();
    private Map<String, String> attrlabels = new HashMap<String, String>();
    private List<String> dataservices = new ArrayList<String>();
    /**
     * FileAttachment has no equals override, so contains and remove on this list match by identity
     * only.
     */
    private List<FileAttachment> forms = new ArrayList<FileAttachment>();
    /**
     * Defaults to false and changes only through setAssigned.
     */
    private boolean assigned;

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

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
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

    public String getPluginName() {
        return pluginName;
    }

    public void setPluginName(String pluginName) {
        this.pluginName = pluginName;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public String getFullname() {
        return fullname;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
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

    public String getJsfunction() {
        return jsfunction;
    }

    public void setJsfunction(String jsfunction) {
        this.jsfunction = jsfunction;
    }

    public String getJsmask() {
        return jsmask;
    }

    public void setJsmask(String jsmask) {
        this.jsmask = jsmask;
    }

    public boolean isAttachment() {
        return attachment;
    }

    public void setAttachment(boolean attachment) {
        this.attachment = attachment;
    }

    public Boolean getMobile() {
        return mobile;
    }

    public void setMobile(Boolean mobile) {
        this.mobile = mobile;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public Map<String, String> getAttributes() {
        return attributes;
    }

    public void setAttributes(Map<String, String> attributes) {
        this.attributes = attributes;
    }

    public Map<String, String> getAttrlabels() {
        return attrlabels;
    }

    public void setAttrlabels(Map<String, String> attrlabels) {
        this.attrlabels = attrlabels;
    }

    public List<String> getDataservices() {
        return dataservices;
    }

    public void setDataservices(List<String> dataservices) {
        this.dataservices = dataservices;
    }

    public List<FileAttachment> getForms() {
        return forms;
    }

    public void setForms(List<FileAttachment> forms) {
        this.forms = forms;
    }

    public boolean isAssigned() {
        return assigned;
    }

    public void setAssigned(boolean assigned) {
        this.assigned = assigned;
    }
}
