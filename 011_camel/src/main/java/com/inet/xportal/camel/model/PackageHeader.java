/*
 * Plain data holder for a transferred package's header: document identity and dates, sender and
 * receiver organizations, sender code and name, the transfer factory, and lists of processing
 * history and status entries. The constructor gives the sender and every list a non-null starting
 * value, so callers can add to them at once; setters replace the held references with whatever
 * they are given, null included.
 */
package com.inet.xportal.camel.model;

import com.inet.edxml.header.Organization;
import com.inet.xportal.camel.data.StatusPackage;
import com.inet.xportal.camel.data.TransactionLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * <p>
 * (PackageHeader.java)</p>
 * File wrapper for transaction contents which have including a header and a
 * body
 *
 */
public class PackageHeader {

    private String uuid;

    private String subject;

    private String signNumber;

    /**
     * Holds 0 until set, since the constructor leaves it alone.
     */
    private long docDate;

    private Organization sender;

    private List<Organization> receivers;

    private String senderCode;

    private String senderName;

    /**
     * Milliseconds since the epoch, stamped in the constructor unless setCreated overwrites it.
     */
    private long created;

    /**
     * Starts at 0 and changes only through setCompleted.
     */
    private long completed;

    private String contentID;

    /**
     * Holds 0 unless setRemoved is called.
     */
    private long removed;

    private String transferFactory;

    private List<TransactionLog> history;// Lich su xu ly package. ghi lai tai day

    private List<StatusPackage> status;

    /**
     * Each list is a fresh ArrayList per instance, so two headers never share history, status or
     * receivers unless a setter passes the same list to both.
     */
    public PackageHeader() {
        sender = new Organization();
        receivers = new ArrayList<>();
        created = new Date().getTime();
        completed = 0;
        history = new ArrayList<>();
        status = new ArrayList<>();
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getSignNumber() {
        return signNumber;
    }

    public void setSignNumber(String signNumber) {
        this.signNumber = signNumber;
    }

    public long getDocDate() {
        return docDate;
    }

    public void setDocDate(long docDate) {
        this.docDate = docDate;
    }

    public Organization getSender() {
        return sender;
    }

    public void setSender(Organization sender) {
        this.sender = sender;
    }

    /**
     * Returns the held list itself, so additions made by the caller change this header's receivers
     * directly.
     */
    public List<Organization> getReceivers() {
        return receivers;
    }

    public void setReceivers(List<Organization> receivers) {
        this.receivers = receivers;
    }

    public String getSenderCode() {
        return senderCode;
    }

    public void setSenderCode(String senderCode) {
        this.senderCode = senderCode;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public long getCreated() {
        return created;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public long getCompleted() {
        return completed;
    }

    public void setCompleted(long completed) {
        this.completed = completed;
    }

    public String getContentID() {
        return contentID;
    }

    public void setContentID(String contentID) {
        this.contentID = contentID;
    }

    public String getTransferFactory() {
        return transferFactory;
    }

    public void setTransferFactory(String transferFactory) {
        this.transferFactory = transferFactory;
    }

    /**
     * Returns the held list itself; entries added to it become part of this header's history.
     */
    public List<TransactionLog> getHistory() {
        return history;
    }

    public void setHistory(List<TransactionLog> history) {
        this.history = history;
    }

    public List<StatusPackage> getStatus() {
        return status;
    }

    public void setStatus(List<StatusPackage> status) {
        this.status = status;
    }

    public long getRemoved() {
        return removed;
    }

    public void setRemoved(long removed) {
        this.removed = removed;
    }

}
