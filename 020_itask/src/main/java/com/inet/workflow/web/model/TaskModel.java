/*
 * Holds a task of a process: string ids, timing numbers, a commission flag, two actor lists and a
 * JSON attribute object. Each is reached through plain accessors with no validation and no derived
 * values.
 */
package com.inet.workflow.web.model;

import java.util.ArrayList;
import java.util.List;
import net.sf.json.JSONObject;

public class TaskModel {

    private String uuid;
    private String name;
    private String graphUUID;
    /**
     * processUUID and graphUUID are independent strings; nothing here keeps them consistent with
     * each other.
     */
    private String processUUID;
    private String status;
    /**
     * timeProcess and timeUnit are ints and expiredTask is a long, all defaulting to 0. This class
     * neither computes nor checks any unit or relation between them.
     */
    private int timeProcess;
    private int timeUnit;
    private long expiredTask;
    private boolean commission;
    /**
     * actors and commissions start as empty ArrayLists, and the getters return the live lists, so
     * adding to them mutates this task. A setter given null makes the matching getter return null.
     */
    private List<String> actors = new ArrayList<String>();
    private List<String> commissions = new ArrayList<String>();
    /**
     * Unlike the lists, attributes starts null, so callers must check it before reading from it.
     */
    private JSONObject attributes;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGraphUUID() {
        return graphUUID;
    }

    public void setGraphUUID(String graphUUID) {
        this.graphUUID = graphUUID;
    }

    public String getProcessUUID() {
        return processUUID;
    }

    public void setProcessUUID(String processUUID) {
        this.processUUID = processUUID;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getTimeProcess() {
        return timeProcess;
    }

    public void setTimeProcess(int timeProcess) {
        this.timeProcess = timeProcess;
    }

    public int getTimeUnit() {
        return timeUnit;
    }

    public void setTimeUnit(int timeUnit) {
        this.timeUnit = timeUnit;
    }

    public long getExpiredTask() {
        return expiredTask;
    }

    public void setExpiredTask(long expiredTask) {
        this.expiredTask = expiredTask;
    }

    public boolean isCommission() {
        return commission;
    }

    public void setCommission(boolean commission) {
        this.commission = commission;
    }

    public List<String> getActors() {
        return actors;
    }

    public void setActors(List<String> actors) {
        this.actors = actors;
    }

    public List<String> getCommissions() {
        return commissions;
    }

    public void setCommissions(List<String> commissions) {
        this.commissions = commissions;
    }

    public JSONObject getAttributes() {
        return attributes;
    }

    public void setAttributes(JSONObject attributes) {
        this.attributes = attributes;
    }
}
