/*
 * Mutable data holder for a template: identifying strings, content text, a long modified value,
 * two flags, a list of area names and three string maps. Accessors read and write the fields
 * directly, without validation or copying. Collections returned by the getters are therefore the
 * template's own, and collections passed to the setters stay shared with the caller.
 */
package com.inet.xportal.sphere.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CMSTemplate {

    private String uuid;
    private String name;
    private String title;
    private String theme;
    private String type;
    private String treenav;
    private String content;
    /**
     * modified is a primitive long that reads 0 until set, and layout and resourceKey read false
     * when never set.
     */
    private long modified;
    private boolean layout;
    private boolean resourceKey;
    /**
     * areas and the three maps start empty rather than null; a setter given null replaces that,
     * and the matching getter then returns null.
     */
    private List<String> areas = new ArrayList<String>();
    private Map<String, String> areax = new HashMap<String, String>();
    private Map<String, String> attributes = new HashMap<String, String>();
    private Map<String, String> styles = new HashMap<String, String>();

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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTheme() {
        return theme;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTreenav() {
        return treenav;
    }

    public void setTreenav(String treenav) {
        this.treenav = treenav;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getModified() {
        return modified;
    }

    public void setModified(long modified) {
        this.modified = modified;
    }

    public boolean isLayout() {
        return layout;
    }

    public void setLayout(boolean layout) {
        this.layout = layout;
    }

    public boolean isResourceKey() {
        return resourceKey;
    }

    public void setResourceKey(boolean resourceKey) {
        this.resourceKey = resourceKey;
    }

    /**
     * Returns the live list; adding to it adds to this template.
     */
    public List<String> getAreas() {
        return areas;
    }

    public void setAreas(List<String> areas) {
        this.areas = areas;
    }

    public Map<String, String> getAreax() {
        return areax;
    }

    /**
     * Keeps the caller's map itself, so later changes the caller makes to it show through
     * getAreax.
     */
    public void setAreax(Map<String, String> areax) {
        this.areax = areax;
    }

    public Map<String, String> getAttributes() {
        return attributes;
    }

    public void setAttributes(Map<String, String> attributes) {
        this.attributes = attributes;
    }

    public Map<String, String> getStyles() {
        return styles;
    }

    public void setStyles(Map<String, String> styles) {
        this.styles = styles;
    }
}
