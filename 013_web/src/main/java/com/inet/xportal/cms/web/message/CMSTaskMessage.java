/*
 * Mutable message bean carrying who created a task, who it is assigned to, when, and where it is
 * reached. All of these are plain fields with direct getters and setters and no logic.
 */
package com.inet.xportal.cms.web.message;

/**
 * Task created for the users of a workflow node, sent as a global event.
 */
public class CMSTaskMessage {
    private String orgCode;
    private String application;
    private String creatorUname;
    private String creatorName;
    private String name;
    /**
     * A long that stays 0 until setAssignedDate is called. This class does not fix its unit.
     */
    private long assignedDate;
    /**
     * Holds one assignee user name per message; the class has no list of assignees.
     */
    private String assigneeUname;
    /**
     * path and mpath are two separate strings, and setting one does not fill the other. queryStr
     * is stored apart from both, and nothing here joins them.
     */
    private String path;
    private String mpath;
    private String queryStr;

    public String getOrgCode() {
        return orgCode;
    }

    public void setOrgCode(String orgCode) {
        this.orgCode = orgCode;
    }

    public String getApplication() {
        return application;
    }

    public void setApplication(String application) {
        this.application = application;
    }

    public String getCreatorUname() {
        return creatorUname;
    }

    public void setCreatorUname(String creatorUname) {
        this.creatorUname = creatorUname;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getAssignedDate() {
        return assignedDate;
    }

    public void setAssignedDate(long assignedDate) {
        this.assignedDate = assignedDate;
    }

    public String getAssigneeUname() {
        return assigneeUname;
    }

    public void setAssigneeUname(String assigneeUname) {
        this.assigneeUname = assigneeUname;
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

    public String getQueryStr() {
        return queryStr;
    }

    public void setQueryStr(String queryStr) {
        this.queryStr = queryStr;
    }
}
