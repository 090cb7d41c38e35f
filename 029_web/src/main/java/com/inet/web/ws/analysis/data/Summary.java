/*
 * Plain holder of five int counters that both analytics calls of SummaryWebServiceClient ask
 * invoke to build, over all records or over a start/end period. Each counter has one getter and
 * one setter and no rules of its own.
 */
package com.inet.web.ws.analysis.data;

/**
 * Record counts of a one-gate over a period.
 */
public class Summary {

    /**
     * The counters are primitive ints, so a counter that is never set reads 0 and is never null.
     */
    private int pending;
    private int received;
    private int ontime;
    private int before_appointment;
    private int solved;

    public int getPending() {
        return pending;
    }

    public void setPending(int pending) {
        this.pending = pending;
    }

    public int getReceived() {
        return received;
    }

    public void setReceived(int received) {
        this.received = received;
    }

    public int getOntime() {
        return ontime;
    }

    public void setOntime(int ontime) {
        this.ontime = ontime;
    }

    /**
     * The accessor names keep the underscore of the field, so the bean property is
     * before_appointment as written.
     */
    public int getBefore_appointment() {
        return before_appointment;
    }

    public void setBefore_appointment(int before_appointment) {
        this.before_appointment = before_appointment;
    }

    public int getSolved() {
        return solved;
    }

    public void setSolved(int solved) {
        this.solved = solved;
    }
}
