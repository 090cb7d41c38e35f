package com.inet.xportal.unifiedpush.model;

import java.util.Date;

import net.sf.json.JSONObject;

public class TodoMessage {

    private String uuid;
    private String usercode;
    private String sender;
    private String application;
    private boolean completed = false;
    private long sent = new Date().getTime();
    /**
     * Stays zero until a completion time is set through setComdate.
     */
    private long comdate = 0;
    /**
     * Starts as an empty object, so getMessage returns non-null unless setMessage is given null.
     */
    private JSONObject message = new JSONObject();
    
    
    public String getUuid() {
        return uuid;
    }
    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
    public String getUsercode() {
        return usercode;
    }
    public void setUsercode(String usercode) {
        this.usercode = usercode;
    }
    public String getSender() {
        return sender;
    }
    public void setSender(String sender) {
        this.sender = sender;
    }
    public String getApplication() {
        return application;
    }
    public void setApplication(String application) {
        this.application = application;
    }
    public boolean isCompleted() {
        return completed;
    }
    public void setCompleted(boolean completed) {
        this.completed = completed;
    }
    public long getSent() {
        return sent;
    }
    public void setSent(long sent) {
        this.sent = sent;
    }
    public long getComdate() {
        return comdate;
    }
    public void setComdate(long comdate) {
        this.comdate = comdate;
    }
    public JSONObject getMessage() {
        return message;
    }
    public void setMessage(JSONObject message) {
        this.message = message;
    } 
}
