/*
 * Mutable bean holding a firm's feed settings; accessors read or replace fields directly, with no
 * validation of the link or of any feed URL.
 */
package com.inet.xportal.cms.web.model;

import com.inet.xportal.nosql.web.data.PairValueDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * CMS settings of a firm: its RSS channel and the external feeds it reads (rssUrls, url as name).
 */
public class SystemConfig {
    private String uuid;
    private String firm;
    private String rssTitle;
    /**
     * Stored as given, with no check that it is a well-formed link.
     */
    private String rssLink;
    private String rssDescription;
    private String rssCopyright;
    /**
     * Starts empty; as a List it lets the same feed be added twice, and the getter returns this
     * live list, so changes made through it change the config.
     */
    private List<PairValueDTO> rssUrls = new ArrayList<PairValueDTO>();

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

    public String getRssTitle() {
        return rssTitle;
    }

    public void setRssTitle(String rssTitle) {
        this.rssTitle = rssTitle;
    }

    public String getRssLink() {
        return rssLink;
    }

    public void setRssLink(String rssLink) {
        this.rssLink = rssLink;
    }

    public String getRssDescription() {
        return rssDescription;
    }

    public void setRssDescription(String rssDescription) {
        this.rssDescription = rssDescription;
    }

    public String getRssCopyright() {
        return rssCopyright;
    }

    public void setRssCopyright(String rssCopyright) {
        this.rssCopyright = rssCopyright;
    }

    public List<PairValueDTO> getRssUrls() {
        return rssUrls;
    }

    public void setRssUrls(List<PairValueDTO> rssUrls) {
        this.rssUrls = rssUrls;
    }
}
