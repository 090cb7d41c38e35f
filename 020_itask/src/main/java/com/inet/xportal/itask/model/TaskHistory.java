/*
 * Holds one task record of a request's process: ids and names as strings, timing as longs and
 * ints, lists of actors, roles and workers, and a JSON attribute object. Every member is a plain
 * field behind a getter and setter with no validation, and no value is derived from another.
 * Collections start empty and are returned live, so callers edit them in place, while a setter
 * swaps in the given reference.
 */
package com.inet.xportal.itask.model;

import com.inet.xportal.itask.data.TaskNote;
import com.inet.xportal.itask.data.TaskRole;
import java.util.ArrayList;
import java.util.List;
import net.sf.json.JSONObject;

public class TaskHistory {

    private String uuid;
    private String appID;
    private String organId;
    private String graphID;
    private String processUUID;
    private String requestID;
    private String taskID;
    private String taskName;
    private String name;
    private String screenID;
    private String sender;
    private String senderName;
    private String processor;
    private String processorName;
    private String lateReason;
    /**
     * created is stamped with System.currentTimeMillis() when the object is constructed, in
     * milliseconds since the epoch. completedTime, expiredTask and amountTime stay 0 until set, so
     * a 0 there is the untouched default.
     */
    private long created = System.currentTimeMillis();
    private long completedTime;
    private long expiredTask;
    private long amountTime;
    /**
     * timeProcess, timeUnit and count are ints defaulting to 0; this class never computes or
     * checks them.
     */
    private int timeProcess;
    private int timeUnit;
    private int count;
    private List<String> actors = new ArrayList<String>();
    private List<String> commissions = new ArrayList<String>();
    /**
     * actors, commissions and exclusive are three independent string lists. Nothing here prevents
     * one name from appearing in more than one list, or twice in the same list.
     */
    private List<String> exclusive = new ArrayList<String>();
    /**
     * TaskRole.equals compares only username and taskName. As a result, contains, indexOf and
     * remove on this list find a user's role for a task whatever its role string is.
     */
    private List<TaskRole> roles = new ArrayList<TaskRole>();
    /**
     * TaskNote.equals compares only senderCode, so a fresh TaskNote for a user matches any
     * existing note of that user here. remove(note) drops only the first match, and add does not
     * block duplicates.
     */
    private List<TaskNote> workers = new ArrayList<TaskNote>();
    /**
     * Starts null, unlike the lists, so read it only after a null check.
     */
    private JSONObject attributes;

    /**
     * Defaults to false. It is a separate flag from the commissions list and is not derived from
     * whether that list is empty.
     */
    private boolean isCommission;

    public boolean isCommission() {
        return isCommission;
    }

    public void setIsCommission(boolean isCommission) {
        this.isCommission = isCommission;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getAppID() {
        return appID;
    }

    public void setAppID(String appID) {
        this.appID = appID;
    }

    public String getOrganId() {
        return organId;
    }

    public void setOrganId(String organId) {
        this.organId = organId;
    }

    public String getGraphID() {
        return graphID;
    }

    public void setGraphID(String graphID) {
        this.graphID = graphID;
    }

    public String getProcessUUID() {
        return processUUID;
    }

    public void setProcessUUID(String processUUID) {
        this.processUUID = processUUID;
    }

    public String getRequestID() {
        return requestID;
    }

    public void setRequestID(String requestID) {
        this.requestID = requestID;
    }

    public String getTaskID() {
        return taskID;
    }

    public void setTaskID(String taskID) {
        this.taskID = taskID;
    }

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getScreenID() {
        return screenID;
    }

    public void setScreenID(String screenID) {
        this.screenID = screenID;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getProcessor() {
        return processor;
    }

    public void setProcessor(String processor) {
        this.processor = processor;
    }

    public String getProcessorName() {
        return processorName;
    }

    public void setProcessorName(String processorName) {
        this.processorName = processorName;
    }

    public String getLateReason() {
        return lateReason;
    }

    public void setLateReason(String lateReason) {
        this.lateReason = lateReason;
    }

    public long getCreated() {
        return created;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public long getCompletedTime() {
        return completedTime;
    }

    public void setCompletedTime(long completedTime) {
        this.completedTime = completedTime;
    }

    public long getExpiredTask() {
        return expiredTask;
    }

    public void setExpiredTask(long expiredTask) {
        this.expiredTask = expiredTask;
    }

    public long getAmountTime() {
        return amountTime;
    }

    public void setAmountTime(long amountTime) {
        this.amountTime = amountTime;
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

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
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

    public List<String> getExclusive() {
        return exclusive;
    }

    public void setExclusive(List<String> exclusive) {
        this.exclusive = exclusive;
    }

    public List<TaskRole> getRoles() {
        return roles;
    }

    public void setRoles(List<TaskRole> roles) {
        this.roles = roles;
    }

    public List<TaskNote> getWorkers() {
        return workers;
    }

    public void setWorkers(List<TaskNote> workers) {
        this.workers = workers;
    }

    public JSONObject getAttributes() {
        return attributes;
    }

    public void setAttributes(JSONObject attributes) {
        this.attributes = attributes;
    }
}
