/*
 * Mutable carrier of one activity post that plugs into the event layer through EventMessage. It
 * holds identity fields (context, application, organization, creator), display fields and text,
 * two paths, a type, and lists of members and images. Nothing is validated or derived: each getter
 * returns exactly what its setter stored, so a producer must fill every field it needs before
 * handing the message on.
 */
package com.inet.xportal.cloud.message;

import com.inet.xportal.web.event.EventMessage;
import java.util.ArrayList;
import java.util.List;

/**
 * Social stream message of an activity, published as an event to its members.
 */
public class SocialMessage implements EventMessage {

    private String contextID;
    private String application;
    private String organId;
    private String creator;
    private String fullname;
    private String avataUrl;
    private String message;
    private String path;
    private String mpath;
    private String external;
    private String codeshare;
    private String type;
    /**
     * Starts as an empty list, so a fresh message has no members rather than null. The setter
     * keeps the passed list itself, not a copy, so later changes to that list show here, and
     * passing null makes the getter return null.
     */
    private List<String> members = new ArrayList<String>();
    /**
     * Same rules as members: it starts empty and is replaced by reference through setImages.
     */
    private List<String> images = new ArrayList<String>();

    public String getContextID() {
        return contextID;
    }

    public void setContextID(String contextID) {
        this.contextID = contextID;
    }

    public String getApplication() {
        return application;
    }

    public void setApplication(String application) {
        this.application = application;
    }

    public String getOrganId() {
        return organId;
    }

    public void setOrganId(String organId) {
        this.organId = organId;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public String getFullname() {
        return fullname;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public String getAvataUrl() {
        return avataUrl;
    }

    public void setAvataUrl(String avataUrl) {
        this.avataUrl = avataUrl;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getMpath() {
        return mpath;
    }

    public void setMpath(String mpath) {
        this.mpath = mpath;
    }

    public String getExternal() {
        return external;
    }

    public void setExternal(String external) {
        this.external = external;
    }

    public String getCodeshare() {
        return codeshare;
    }

    public void setCodeshare(String codeshare) {
        this.codeshare = codeshare;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<String> getMembers() {
        return members;
    }

    public void setMembers(List<String> members) {
        this.members = members;
    }

    public List<String> getImages() {
        return images;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }

    /**
     * Fixed serial version; changing it would make earlier serialized forms of the message fail to
     * read back under Java serialization.
     */
    private static final long serialVersionUID = 1L;

}
