package com.inet.xportal.cms.web.model;

import com.inet.xportal.nosql.web.data.PairValueGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Pairs a source firm and category with a list of destination firm groups.
 */
public class CMSFirmGroup {

    private String uuid;
    private String srcfirm;
    private String srccate;
    /**
     * destfirm starts as an empty list, so getDestfirm returns null only after setDestfirm(null).
     * The setter keeps the caller's list without copying it, so later changes to that list show
     * here.
     */
    private List<PairValueGroup> destfirm = new ArrayList<>();
    //brief of the FirmGroup
    private String brief;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * @return the srcfirm
     */
    public String getSrcfirm() {
        return srcfirm;
    }

    /**
     * @param srcfirm the srcfirm to set
     */
    public void setSrcfirm(String srcfirm) {
        this.srcfirm = srcfirm;
    }

    public String getSrccate() {
        return srccate;
    }

    public void setSrccate(String srccate) {
        this.srccate = srccate;
    }

    /**
     * @return the destfirm
     */
    public List<PairValueGroup> getDestfirm() {
        return destfirm;
    }

    /**
     * @param destfirm the destfirm to set
     */
    public void setDestfirm(List<PairValueGroup> destfirm) {
        this.destfirm = destfirm;
    }

    /**
     * @return the brief
     */
    public String getBrief() {
        return brief;
    }

    /**
     * @param brief the brief to set
     */
    public void setBrief(String brief) {
        this.brief = brief;
    }

}
