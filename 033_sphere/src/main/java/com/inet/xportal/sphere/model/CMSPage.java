/*
 * Holds a page: identifying strings, two HTML strings, a publish time, two flags and three string
 * maps. Accessors read and write fields directly, with no derivation. In particular, designHTML
 * and compiledHTML are never kept in step by this class.
 */
package com.inet.xportal.sphere.model;

import java.util.HashMap;
import java.util.Map;

public class CMSPage {

    private String uuid;
    private String siteID;
    private String page;
    private String title;
    private String themeName;
    private String creator;
    private String designHTML;
    /**
     * compiledHTML is stored independently of designHTML; setting one neither recomputes nor
     * clears the other.
     */
    private String compiledHTML;
    /**
     * publishedTime defaults to 0 until setPublishedTime is called.
     */
    private long publishedTime;
    /**
     * layout is a primitive boolean that defaults to false.
     */
    private boolean layout;
    /**
     * statitics is a Boolean object that stays null until set. Unboxing it directly, for example
     * in an if condition, throws NullPointerException.
     */
    private Boolean statitics;
    /**
     * The three maps start empty, never null, unless a setter stores null. Their getters return
     * the live maps.
     */
    private Map<String, String> attributes = new HashMap<String, String>();
    private Map<String, String> styles = new HashMap<String, String>();
    private Map<String, String> customArea = new HashMap<String, String>();

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getSiteID() {
        return siteID;
    }

    public void setSiteID(String siteID) {
        this.siteID = siteID;
    }

    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getThemeName() {
        return themeName;
    }

    public void setThemeName(String themeName) {
        this.themeName = themeName;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public String getDesignHTML() {
        return designHTML;
    }

    public void setDesignHTML(String designHTML) {
        this.designHTML = designHTML;
    }

    public String getCompiledHTML() {
        return compiledHTML;
    }

    public void setCompiledHTML(String compiledHTML) {
        this.compiledHTML = compiledHTML;
    }

    public long getPublishedTime() {
        return publishedTime;
    }

    public void setPublishedTime(long publishedTime) {
        this.publishedTime = publishedTime;
    }

    public boolean isLayout() {
        return layout;
    }

    public void setLayout(boolean layout) {
        this.layout = layout;
    }

    /**
     * May return null, so check it before using it as a boolean.
     */
    public Boolean getStatitics() {
        return statitics;
    }

    public void setStatitics(Boolean statitics) {
        this.statitics = statitics;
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

    public Map<String, String> getCustomArea() {
        return customArea;
    }

    public void setCustomArea(Map<String, String> customArea) {
        this.customArea = customArea;
    }
}
