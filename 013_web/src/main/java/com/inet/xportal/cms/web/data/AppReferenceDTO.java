/*
 * Mutable bean for one referenced product whose fields are all strings, price included. Identity
 * rests on uuid alone, because equals and hashCode both derive from it. Objects that share a uuid
 * but differ in subject therefore count as the same entry in hash sets and maps too.
 */
package com.inet.xportal.cms.web.data;

import java.util.Objects;

/**
 * A free or paid product related to a marketplace application, identified by its code (uuid).
 */
public class AppReferenceDTO {
    private String uuid;
    private String subject;
    private String brief;
    private String category;
    private String logoCode;
    private String price;
    private String publisher;
    private String type;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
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

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getLogoCode() {
        return logoCode;
    }

    public void setLogoCode(String logoCode) {
        this.logoCode = logoCode;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPublisher() {
        return publisher;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Two AppReferenceDTOs are equal when their uuid values are equal, so list lookups (indexOf,
     * contains, remove) match on uuid alone.
     */
    @Override
    public boolean equals(Object obj) {
        // The same reference returns true before any field is read.
        if (this == obj) {
            return true;
        }
        // instanceof is false for null, so equals(null) returns false.
        if (!(obj instanceof AppReferenceDTO)) {
            return false;
        }
        // Objects.equals counts two null uuids as equal, so objects with no uuid match each other.
        return Objects.equals(uuid, ((AppReferenceDTO) obj).uuid);
    }

    @Override
    public int hashCode() {
        // Gives 0 for a null uuid, which keeps hashCode consistent with equals.
        return Objects.hashCode(uuid);
    }
}
