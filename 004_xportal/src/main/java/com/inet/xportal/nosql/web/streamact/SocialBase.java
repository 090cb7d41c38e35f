/*
 * Carries the fields shared by social items: id, message, creation time, creator details, file
 * attachments and visibility policies; ActivityStream extends it. Both lists start empty, so
 * callers such as policy building can add to getPolicies() directly. copy pulls every field except
 * uuid from another instance and gives this object its own list objects. The FileDTO and
 * PolicyConstraint elements inside those lists stay shared.
 */
package com.inet.xportal.nosql.web.streamact;

import com.inet.xportal.nosql.web.data.FileDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * Social base data
 * 
 *
 */
public class SocialBase {
    private String uuid;

    private String message;

    private long created;

    /**
     * Non-null at construction; only setAttachments can replace it.
     */
    private List<FileDTO> attachments = new ArrayList<>();

    private String creator;

    private String fullname;

    private String avataUrl;

    /**
     * Policy building adds to this list and checks it for duplicates through
     * PolicyConstraint.equals.
     */
    private List<PolicyConstraint> policies = new ArrayList<>();

    public SocialBase() {
        super();
    }

    public void copy(SocialBase source) {
        // A null source leaves this object unchanged, and the uuid is never copied, so the target
        // keeps its own identity.
        if (source != null) {
            // A fresh list means later adds or removes on either object do not affect the other.
            this.attachments = new ArrayList<>(source.getAttachments());
            this.avataUrl = source.getAvataUrl();
            this.creator = source.getCreator();
            this.fullname = source.getFullname();
            this.message = source.getMessage();
            this.created = source.getCreated();
            this.policies = new ArrayList<>(source.getPolicies());
        }
    }

    public String getUuid() {
        return uuid;
    }

    public String getMessage() {
        return message;
    }

    public long getCreated() {
        return created;
    }

    public List<FileDTO> getAttachments() {
        return attachments;
    }

    public String getCreator() {
        return creator;
    }

    public String getFullname() {
        return fullname;
    }

    public String getAvataUrl() {
        return avataUrl;
    }

    public List<PolicyConstraint> getPolicies() {
        return policies;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show up here; setPolicies
     * behaves the same way.
     */
    public void setAttachments(List<FileDTO> attachments) {
        this.attachments = attachments;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public void setAvataUrl(String avataUrl) {
        this.avataUrl = avataUrl;
    }

    public void setPolicies(List<PolicyConstraint> policies) {
        this.policies = policies;
    }

}
