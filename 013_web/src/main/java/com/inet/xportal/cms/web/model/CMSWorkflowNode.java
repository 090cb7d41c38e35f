/*
 * Mutable bean for one workflow node; accessors read or replace fields directly, and the node's
 * outgoing links are kept in paths as codes rather than as object references, so following a path
 * needs a lookup by code outside this class.
 */
package com.inet.xportal.cms.web.model;

import com.inet.xportal.cms.web.data.NodeAttribute;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A node of a firm's news workflow. paths maps the code of each next node to its label.
 */
public class CMSWorkflowNode {
    private String uuid;
    private String site;
    private String firm;
    /**
     * The key that the paths maps of other nodes use to point at this node; nothing here checks
     * that it is unique within a firm.
     */
    private String code;
    private String brief;
    private String type;
    /**
     * x and y default to 0 and are stored as given, with no range check.
     */
    private int x;
    private int y;
    /**
     * Starts as an empty HashMap, so a node with no entries has no next node; a code can appear
     * only once as a key, so two paths to the same node cannot carry different labels.
     */
    private Map<String, String> paths = new HashMap<String, String>();
    /**
     * Starts empty; the getter returns this same list, so NodeAttribute entries added through it
     * change the node.
     */
    private List<NodeAttribute> attribute = new ArrayList<NodeAttribute>();

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getSite() {
        return site;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public String getFirm() {
        return firm;
    }

    public void setFirm(String firm) {
        this.firm = firm;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public Map<String, String> getPaths() {
        return paths;
    }

    public void setPaths(Map<String, String> paths) {
        this.paths = paths;
    }

    public List<NodeAttribute> getAttribute() {
        return attribute;
    }

    public void setAttribute(List<NodeAttribute> attribute) {
        this.attribute = attribute;
    }
}
