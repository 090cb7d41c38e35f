/*
 * Mutable bean carrying the text, media, grouping and publish-time fields of one content item.
 * Each accessor reads or writes one field directly, and the class computes nothing.
 */
package com.inet.xportal.cms.web.data;

import java.util.ArrayList;
import java.util.List;

/**
 * The fields of a news item that lists, views and analytics show.
 */
public class CMSAnalyticsDTO {
    private String site;
    private String language;
    private String subject;
    private String brief;
    private String image;
    private String audio;
    private String vtype;
    private String group;
    /**
     * Only categories has a non-null default, an empty ArrayList, so getCategories on a new object
     * can be iterated without a null check. The getter returns that list itself, not a copy.
     */
    private List<String> categories = new ArrayList<String>();
    /**
     * Defaults to 0 when never set. This class does not fix the time unit.
     */
    private long published;
    private String openGraphImg;

    public String getSite() {
        return site;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getAudio() {
        return audio;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public String getVtype() {
        return vtype;
    }

    public void setVtype(String vtype) {
        this.vtype = vtype;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public List<String> getCategories() {
        return categories;
    }

    /**
     * Replaces the list reference. Passing null makes getCategories return null, unlike the empty
     * default.
     */
    public void setCategories(List<String> categories) {
        this.categories = categories;
    }

    public long getPublished() {
        return published;
    }

    public void setPublished(long published) {
        this.published = published;
    }

    public String getOpenGraphImg() {
        return openGraphImg;
    }

    public void setOpenGraphImg(String openGraphImg) {
        this.openGraphImg = openGraphImg;
    }
}
