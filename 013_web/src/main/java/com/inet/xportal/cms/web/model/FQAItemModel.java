/*
 * Mutable bean for one FAQ entry; accessors read or replace fields directly, so status and the
 * published time agree only if whoever sets them keeps them in step.
 */
package com.inet.xportal.cms.web.model;

/**
 * A FAQ entry: the question asked and its answer.
 */
public class FQAItemModel {
    private String uuid;
    private String site;
    private String firm;
    private String language;
    /**
     * category and group are plain strings; nothing here checks that they match any
     * FQACategoryModel.
     */
    private String category;
    private String group;
    private String owner;
    /**
     * Stored as given; no format check is made on the address.
     */
    private String email;
    private String subject;
    private String question;
    /**
     * Null until set, so an entry can exist with a question and no answer; nothing here requires
     * an answer before status changes.
     */
    private String answer;
    /**
     * A free string, not an enum, so any value is accepted.
     */
    private String status;
    /**
     * created and published default to 0; published stays 0 until set, and nothing here ties it to
     * status.
     */
    private long created;
    private long published;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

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

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public long getCreated() {
        return created;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public long getPublished() {
        return published;
    }

    public void setPublished(long published) {
        this.published = published;
    }
}
