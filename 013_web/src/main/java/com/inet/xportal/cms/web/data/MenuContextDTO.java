/*
 * Mutable bean for one menu entry. It has fixed string fields for placement and naming, plus an
 * open-ended JSONObject for any further keys. Accessors read and write the fields directly with no
 * checks.
 */
package com.inet.xportal.cms.web.data;

import net.sf.json.JSONObject;

/**
 * A menu entry of a firm site. The attribute object holds the entry's free keys (path, pageUri,
 * position, referenceParent, cmsItemID ...).
 */
public class MenuContextDTO {
    private String site;
    private String firm;
    private String language;
    private String name;
    private String category;
    private String group;
    private String type;
    /**
     * Starts as an empty JSONObject, so keys can be put into getAttribute() straight away. The
     * getter returns the stored object, so changes made through it stay on this entry.
     * setAttribute(null) removes that default.
     */
    private JSONObject attribute = new JSONObject();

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

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public JSONObject getAttribute() {
        return attribute;
    }

    public void setAttribute(JSONObject attribute) {
        this.attribute = attribute;
    }
}
