/*
 * Holds one organization's settings: an appointment limit, worktime values, a Saturday state,
 * several wait and warning numbers, an edge-time value, a receipt pattern, a reset flag and a list
 * of appointment schedules. The constructor gives every number a default, so a new object is
 * usable without calling setters. uuid, organId and receiptPattern start null. Getters and setters
 * read and replace fields directly, with no validation or range checks.
 */
package com.inet.xportal.framecore.model;

import com.inet.xportal.framecore.data.AppointmentSchedule;

import java.util.ArrayList;
import java.util.List;

public class DeptAdditional {

    private String uuid;
    private String organId;
    private int maxAppt;
    private int[] worktime;
    private int saturdayState;
    private int warnBeforeLate;
    private int waitHourOfReceiver;
    private int waitHourOfCitizenReturn;
    private int edgeTimeAccept;
    private String receiptPattern;
    private int resetFlag;
    private List<AppointmentSchedule> appointments;

    /**
     * The defaults are 48, the four worktime values 450, 690, 810 and 1050, then 1, 24, 4, 4, 30
     * and 2. These hold until a setter changes them.
     */
    public DeptAdditional() {
        maxAppt = 48;
        worktime = new int[]{450, 690, 810, 1050};
        saturdayState = 1;
        warnBeforeLate = 24;
        waitHourOfReceiver = 4;
        waitHourOfCitizenReturn = 4;
        edgeTimeAccept = 30;
        resetFlag = 2;
        // Starts as an empty list rather than null, so callers can add schedules right away unless
        // setAppointments later stores null.
        appointments = new ArrayList<>();
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getOrganId() {
        return organId;
    }

    public void setOrganId(String organId) {
        this.organId = organId;
    }

    public int getMaxAppt() {
        return maxAppt;
    }

    public void setMaxAppt(int maxAppt) {
        this.maxAppt = maxAppt;
    }

    /**
     * Returns the array itself, not a copy, so writing an element through it changes this object's
     * worktime.
     */
    public int[] getWorktime() {
        return worktime;
    }

    /**
     * Stores the given array as is. Neither its length nor its values are checked against the four
     * defaults.
     */
    public void setWorktime(int[] worktime) {
        this.worktime = worktime;
    }

    public int getSaturdayState() {
        return saturdayState;
    }

    public void setSaturdayState(int saturdayState) {
        this.saturdayState = saturdayState;
    }

    public int getWarnBeforeLate() {
        return warnBeforeLate;
    }

    public void setWarnBeforeLate(int warnBeforeLate) {
        this.warnBeforeLate = warnBeforeLate;
    }

    public int getWaitHourOfReceiver() {
        return waitHourOfReceiver;
    }

    public void setWaitHourOfReceiver(int waitHourOfReceiver) {
        this.waitHourOfReceiver = waitHourOfReceiver;
    }

    public int getWaitHourOfCitizenReturn() {
        return waitHourOfCitizenReturn;
    }

    public void setWaitHourOfCitizenReturn(int waitHourOfCitizenReturn) {
        this.waitHourOfCitizenReturn = waitHourOfCitizenReturn;
    }

    public int getEdgeTimeAccept() {
        return edgeTimeAccept;
    }

    public void setEdgeTimeAccept(int edgeTimeAccept) {
        this.edgeTimeAccept = edgeTimeAccept;
    }

    public String getReceiptPattern() {
        return receiptPattern;
    }

    public void setReceiptPattern(String receiptPattern) {
        this.receiptPattern = receiptPattern;
    }

    public int getResetFlag() {
        return resetFlag;
    }

    public void setResetFlag(int resetFlag) {
        this.resetFlag = resetFlag;
    }

    /**
     * Returns the live list, so schedules added through it become part of this object.
     */
    public List<AppointmentSchedule> getAppointments() {
        return appointments;
    }

    public void setAppointments(List<AppointmentSchedule> appointments) {
        this.appointments = appointments;
    }
}
