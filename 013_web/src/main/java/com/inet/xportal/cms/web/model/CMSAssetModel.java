/*
 * Holds one asset folder record as a mutable bean; getters and setters read and replace fields
 * directly with no validation or copying, and no field is derived from another.
 */
package com.inet.xportal.cms.web.model;

import net.sf.json.JSONObject;

/**
 * An asset folder (category) of a firm, holding CMSBinaryModel files.
 */
public class CMSAssetModel {
    private String uuid;
    private String firm;
    private String type;
    private String category;
    private String language;
    private String author;
    private String alias;
    /**
     * Defaults to false, so a new asset reads as unpublished until setPublished(true) is called.
     */
    private boolean published;
    /**
     * Held as a long and 0 until set; it is stored as given and is not computed from any file list
     * in this class.
     */
    private long total;
    /**
     * Unlike the list and map fields of the other models, this starts as null, so callers must
     * check before reading keys; the getter returns the stored JSONObject itself, so edits through
     * it change this asset.
     */
    private JSONObject props;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getFirm() {
        return firm;
    }

    public void setFirm(String firm) {
        this.firm = firm;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public boolean isPublished() {
        return published;
    }

    public void setPublished(boolean published) {
        this.published = published;
    }

    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public JSONObject getProps() {
        return props;
    }

    public void setProps(JSONObject props) {
        this.props = props;
    }
}
