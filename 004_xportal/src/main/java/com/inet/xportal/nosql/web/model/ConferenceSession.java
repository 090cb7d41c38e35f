package com.inet.xportal.nosql.web.model;

import com.inet.xportal.nosql.web.annotation.DataSSFolder;
import com.inet.xportal.nosql.web.data.ConferenceMember;

import java.util.ArrayList;
import java.util.List;

/**
 * conference session data model.
 *
 */
@DataSSFolder(enabled = false)
public class ConferenceSession {

    private String uuid;
    /**
     * Defaults to true, so a new session is end-to-end unless it is switched off.
     */
    private boolean end2end = true;
    private String organId;
    private String plugin;
    private String conferenceID;
    private String creator;
    private String subject;
    /**
     * Starts as an empty list, but setMembers can replace it with null.
     */
    private List<ConferenceMember> members = new ArrayList<>();
    /**
     * Taken in epoch milliseconds when the object is built; a session rebuilt from stored data
     * keeps this value only until setStarted overwrites it.
     */
    private long started = System.currentTimeMillis();
    /**
     * Zero until a value is set.
     */
    private long finished = 0L;
    /**
     * Zero until a value is set.
     */
    private long exipred = 0L;
    /**
     * Starts at zero; the setter accepts any int, including negative values.
     */
    private int joinNo = 0;
    private String message;

    /**
     * @return the uuid
     */
    public String getUuid() {
        return uuid;
    }

    /**
     * @return the end2end
     */
    public boolean isEnd2end() {
        return end2end;
    }

    /**
     * @return the organId
     */
    public String getOrganId() {
        return organId;
    }

    /**
     * @return the plugin
     */
    public String getPlugin() {
        return plugin;
    }

    /**
     * @return the conferenceID
     */
    public String getConferenceID() {
        return conferenceID;
    }

    /**
     * @return the creator
     */
    public String getCreator() {
        return creator;
    }

    /**
     * @return the subject
     */
    public String getSubject() {
        return subject;
    }

    /**
     * @return the members
     */
    public List<ConferenceMember> getMembers() {
        return members;
    }

    /**
     * @return the started
     */
    public long getStarted() {
        return started;
    }

    /**
     * @return the finished
     */
    public long getFinished() {
        return finished;
    }

    /**
     * @return the exipred
     */
    public long getExipred() {
        return exipred;
    }

    /**
     * @return the joinNo
     */
    public int getJoinNo() {
        return joinNo;
    }

    /**
     * @return the message
     */
    public String getMessage() {
        return message;
    }

    /**
     * @param uuid the uuid to set
     */
    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * @param end2end the end2end to set
     */
    public void setEnd2end(boolean end2end) {
        this.end2end = end2end;
    }

    /**
     * @param organId the organId to set
     */
    public void setOrganId(String organId) {
        this.organId = organId;
    }

    /**
     * @param plugin the plugin to set
     */
    public void setPlugin(String plugin) {
        this.plugin = plugin;
    }

    /**
     * @param conferenceID the conferenceID to set
     */
    public void setConferenceID(String conferenceID) {
        this.conferenceID = conferenceID;
    }

    /**
     * @param creator the creator to set
     */
    public void setCreator(String creator) {
        this.creator = creator;
    }

    /**
     * @param subject the subject to set
     */
    public void setSubject(String subject) {
        this.subject = subject;
    }

    /**
     * @param members the members to set
     */
    public void setMembers(List<ConferenceMember> members) {
        this.members = members;
    }

    /**
     * @param started the started to set
     */
    public void setStarted(long started) {
        this.started = started;
    }

    /**
     * @param finished the finished to set
     */
    public void setFinished(long finished) {
        this.finished = finished;
    }

    /**
     * @param exipred the exipred to set
     */
    public void setExipred(long exipred) {
        this.exipred = exipred;
    }

    /**
     * @param joinNo the joinNo to set
     */
    public void setJoinNo(int joinNo) {
        this.joinNo = joinNo;
    }

    /**
     * @param message the message to set
     */
    public void setMessage(String message) {
        this.message = message;
    }

}
