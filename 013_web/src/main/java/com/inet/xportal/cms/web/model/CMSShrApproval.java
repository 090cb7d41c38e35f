/*
 * Mutable bean for one approval record; each accessor reads or replaces one field directly, with
 * no validation, so every field is null until set.
 */
package com.inet.xportal.cms.web.model;

/**
 * A shared page approved from a source firm for a destination firm.
 */
public class CMSShrApproval {
    private String uuid;
    private String srcfirm;
    private String destfirm;
    /**
     * Stored as given, with no check that it is a valid URL or that the page belongs to srcfirm.
     */
    private String pageUrl;
    private String category;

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

    public String getPageUrl() {
        return pageUrl;
    }

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }
}
