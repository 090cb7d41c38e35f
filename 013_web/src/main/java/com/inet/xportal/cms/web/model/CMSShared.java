/*
 * Mutable bean for one sharing record between two firms; accessors read or replace fields
 * directly, with no checks, so every field is null until set.
 */
package com.inet.xportal.cms.web.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The categories a source firm shares with a destination firm.
 */
public class CMSShared {
    private String uuid;
    private String srcfirm;
    private String destfirm;
    /**
     * Starts empty and may hold the same category twice, since a List does not reject duplicates;
     * the getter returns the live list, so changes through it change this record.
     */
    private List<String> categories = new ArrayList<String>();

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getSrcfirm() {
        return srcfirm;
    }

    public void setSrcfirm(String srcfirm) {
        this.srcfirm = srcfirm;
    }

    public String getDestfirm() {
        return destfirm;
    }

    public void setDestfirm(String destfirm) {
        this.destfirm = destfirm;
    }

    public List<String> getCategories() {
        return categories;
    }

    public void setCategories(List<String> categories) {
        this.categories = categories;
    }
}
