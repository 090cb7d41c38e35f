package com.inet.xportal.expressway.data;

/**
 * One row of weekly counters, identified by its week alone; all counters start at zero.
 */
public class AnalyticsElement {

    // the week of the element
    private int week = -1;

    // at the begin of the week
    private int inventory = 0;

    // total received in the week
    private int received = 0;
    // total received from online
    private int internetReceived = 0;
    // total received from organization
    private int firmReceived = 0;
    // total received from express out-lets and post-office
    private int centerReceived = 0;

    // the invalid requests in the week
    private int invalid = 0;

    // real resolved in the week
    private int resolved = 0;
    // resolved on time
    private int ontimeCompleted = 0;

    // overdue on the beginning
    private int overdue = 0;

    // began from overdue records
    private int overdueProcess = 0;

    // real overdue in the week
    private int released = 0;

    // real overdue in the week and completed
    private int overdueCompleted = 0;

    // inprogress on the end
    private int inprogress = 0;


    public int getWeek() {
        return week;
    }

    public void setWeek(int week) {
        this.week = week;
    }

    public int getInventory() {
        return inventory;
    }

    public void setInventory(int inventory) {
        this.inventory = inventory;
    }

    public int getReceived() {
        return received;
    }

    public void setReceived(int received) {
        this.received = received;
    }

    public int getInternetReceived() {
        return internetReceived;
    }

    public void setInternetReceived(int internetReceived) {
        this.internetReceived = internetReceived;
    }

    public int getFirmReceived() {
        return firmReceived;
    }

    public void setFirmReceived(int firmReceived) {
        this.firmReceived = firmReceived;
    }

    public int getCenterReceived() {
        return centerReceived;
    }

    public void setCenterReceived(int centerReceived) {
        this.centerReceived = centerReceived;
    }

    public int getInvalid() {
        return invalid;
    }

    public void setInvalid(int invalid) {
        this.invalid = invalid;
    }

    public int getResolved() {
        return resolved;
    }

    public void setResolved(int resolved) {
        this.resolved = resolved;
    }

    public int getOntimeCompleted() {
        return ontimeCompleted;
    }

    public void setOntimeCompleted(int ontimeCompleted) {
        this.ontimeCompleted = ontimeCompleted;
    }

    public int getOverdue() {
        return overdue;
    }

    public void setOverdue(int overdue) {
        this.overdue = overdue;
    }

    public int getOverdueProcess() {
        return overdueProcess;
    }

    public void setOverdueProcess(int overdueProcess) {
        this.overdueProcess = overdueProcess;
    }

    public int getReleased() {
        return released;
    }

    public void setReleased(int released) {
        this.released = released;
    }

    public int getOverdueCompleted() {
        return overdueCompleted;
    }

    public void setOverdueCompleted(int overdueCompleted) {
        this.overdueCompleted = overdueCompleted;
    }

    public int getInprogress() {
        return inprogress;
    }

    public void setInprogress(int inprogress) {
        this.inprogress = inprogress;
    }


    /**
     * Only the week is compared, so two elements with different counts but the same week are equal
     * and collide in a set or map.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof AnalyticsElement))
            return false;

        AnalyticsElement e = (AnalyticsElement) obj;
        return e.week == this.week;
    }

    @Override
    public int hashCode() {
        // Returns the week number itself, so an unset element hashes to -1.
        return week;
    }

}
