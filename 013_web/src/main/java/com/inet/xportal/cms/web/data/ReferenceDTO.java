package com.inet.xportal.cms.web.data;

import java.util.Objects;

/**
 * A related news item, kept with the fields shown in a reference list.
 */
public class ReferenceDTO {
    private String uuid;
    private String pageUrl;
    private String subject;
    private String image;
    private long published;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public long getPublished() {
        return published;
    }

    public void setPublished(long published) {
        this.published = published;
    }

    /**
     * Two ReferenceDTOs are equal when their uuid values are equal, so list lookups (indexOf,
     * contains, remove) match on uuid alone.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ReferenceDTO)) {
            return false;
        }
        return Objects.equals(uuid, ((ReferenceDTO) obj).uuid);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(uuid);
    }
}
