/*
 * Mutable bean for one poll; accessors read or replace fields directly, and the class keeps no
 * link between the question keys and totalVote, so each must be set on its own.
 */
package com.inet.xportal.cms.web.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A poll of a firm; questions holds the keys of its PollQuestion entries.
 */
public class CMSPollModel {
    private String uuid;
    private String firm;
    private String language;
    private String subject;
    private String fullname;
    private String creator;
    /**
     * Defaults to false, so a new poll is inactive until setActivate(true) is called.
     */
    private boolean activate;
    /**
     * Starts empty and holds keys only, not question objects; the getter returns this same list,
     * so adding or removing through it changes the poll without calling setQuestions.
     */
    private List<String> questions = new ArrayList<String>();
    /**
     * Defaults to 0 and is never incremented here; it holds exactly the int the caller last set.
     */
    private int totalVote;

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

    public String getFullname() {
        return fullname;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public boolean isActivate() {
        return activate;
    }

    public void setActivate(boolean activate) {
        this.activate = activate;
    }

    public List<String> getQuestions() {
        return questions;
    }

    public void setQuestions(List<String> questions) {
        this.questions = questions;
    }

    public int getTotalVote() {
        return totalVote;
    }

    public void setTotalVote(int totalVote) {
        this.totalVote = totalVote;
    }
}
