/*
 * Mutable data holder for a site: identity, theme, category, creator, status, index settings, a
 * message key, an int inherit value and three string-to-string maps. Getters and setters store and
 * return values exactly as given, with no validation or copying. A caller that changes a map
 * returned by a getter therefore changes the site itself.
 */
package com.inet.xportal.sphere.model;

import java.util.HashMap;
import java.util.Map;

public class CMSSite {

    private String uuid;
    private String name;
    private String themeName;
    private String category;
    private String creator;
    private String status;
    private String index;
    private String entryIndex;
    private String messgeKey;
    /**
     * inherit is a primitive int that reads 0 until set, indexDefault reads false, and every
     * String field reads null.
     */
    private int inherit;
    private boolean indexDefault;
    /**
     * The three maps start as empty HashMaps, so their getters return non-null maps until a setter
     * replaces one, possibly with null.
     */
    private Map<String, String> pageIndex = new HashMap<String, String>();
    private Map<String, String> styles = new HashMap<String, String>();
    private Map<String, String> customArea = new HashMap<String, String>();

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

    public String getThemeName() {
        return themeName;
    }

    public void setThemeName(String themeName) {
        this.themeName = themeName;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public String getEntryIndex() {
        return entryIndex;
    }

    public void setEntryIndex(String entryIndex) {
        this.entryIndex = entryIndex;
    }

    public String getMessgeKey() {
        return messgeKey;
    }

    public void setMessgeKey(String messgeKey) {
        this.messgeKey = messgeKey;
    }

    public int getInherit() {
        return inherit;
    }

    public void setInherit(int inherit) {
        this.inherit = inherit;
    }

    public boolean isIndexDefault() {
        return indexDefault;
    }

    public void setIndexDefault(boolean indexDefault) {
        this.indexDefault = indexDefault;
    }

    /**
     * Returns the live map, not a copy; puts through it change this site.
     */
    public Map<String, String> getPageIndex() {
        return pageIndex;
    }

    /**
     * Stores the caller's reference as is; passing null here makes later getPageIndex calls return
     * null.
     */
    public void setPageIndex(Map<String, String> pageIndex) {
        this.pageIndex = pageIndex;
    }

    public Map<String, String> getStyles() {
        return styles;
    }

    public void setStyles(Map<String, String> styles) {
        this.styles = styles;
    }

    public Map<String, String> getCustomArea() {
        return customArea;
    }

    public void setCustomArea(Map<String, String> customArea) {
        this.customArea = customArea;
    }
}
