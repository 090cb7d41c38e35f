/*
 * A plain mutable bean: each field has a getter and setter that read or replace it directly, with
 * no checks, so any field may be null or zero until set.
 */
package com.inet.xportal.cms.web.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The view count of an item in one density period.
 */
public class CMSAnalyticsModel {
    private String uuid;
    private String firm;
    private String itemID;
    private int densityTime;
    private int count;
    /**
     * Starts as an empty list, so a new model never returns null here unless setCategories(null)
     * is called; the getter hands out this same list, so adding to it changes the model.
     */
    private List<String> categories = new ArrayList<String>();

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

    public String getItemID() {
        return itemID;
    }

    public void setItemID(String itemID) {
        this.itemID = itemID;
    }

    public int getDensityTime() {
        return densityTime;
    }

    public void setDensityTime(int densityTime) {
        this.densityTime = densityTime;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<String> getCategories() {
        return categories;
    }

    public void setCategories(List<String> categories) {
        this.categories = categories;
    }
}
