/*
 * Carries a member ID, a server IP and a receiver as a message object. Values come either from the
 * three-argument constructor or from setters after the no-argument one; nothing is checked, so any
 * field may stay null.
 */
package com.inet.xportal.thesis.ai.message;

import com.inet.xportal.web.message.GlobalMessageAbstraction;

public class EventImportMessage extends GlobalMessageAbstraction {

    /**
     * Fixed version stamp that Java serialization compares when a stored or sent instance is read
     * back.
     */
    private static final long serialVersionUID = -5583938045621309318L;
    private String memberID;
    private String serverIP;
    private String receiver;

    public EventImportMessage() {

    }

    public EventImportMessage(String memberID, String serverIP, String receiver) {
        this.memberID = memberID;
        this.serverIP = serverIP;
        this.receiver = receiver;
    }

    public String getMemberID() {
        return memberID;
    }

    public void setMemberID(String memberID) {
        this.memberID = memberID;
    }

    public String getServerIP() {
        return serverIP;
    }

    public void setServerIP(String serverIP) {
        this.serverIP = serverIP;
    }

    public String getReceiver() {
        return receiver;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

}
