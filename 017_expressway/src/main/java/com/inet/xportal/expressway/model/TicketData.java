/*
 * Extends the ticket transfer type with local bookkeeping: an identifier, a last-updated time, an
 * online-service flag, an overdue flag, and lists of history notes, payments and additional forms.
 * cloneData copies the inherited ticket fields from another TicketDTO, while updateData copies
 * only the appointment time, subject and type. Neither touches the fields declared in this class,
 * so those must be set separately.
 */
package com.inet.xportal.expressway.model;

import com.inet.xportal.expressway.data.AdditionalForm;
import com.inet.xportal.expressway.data.PaymentData;
import com.inet.xportal.expressway.data.RecordNote;
import com.inet.xportal.expressway.data.TicketDTO;

import java.util.ArrayList;
import java.util.List;

public class TicketData extends TicketDTO {

    /**
     * Has no access modifier, so code in the same package can read or change it directly as well
     * as through isOverdue and setOverdue.
     */
    boolean overdue = false;
    private String uuid;
    /**
     * Taken from the clock when the object is built, so a new ticket carries its creation time
     * until setLastUpdated replaces it.
     */
    private long lastUpdated = System.currentTimeMillis();
    private boolean onlineService = true;
    private List<RecordNote> history = new ArrayList();
    private List<PaymentData> payment = new ArrayList();
    private List<AdditionalForm> additional = new ArrayList();

    public TicketData() {
        // Empty Constructor
    }

    public String getUuid() {
        return this.uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public long getLastUpdated() {
        return this.lastUpdated;
    }

    public void setLastUpdated(long lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public boolean isOnlineService() {
        return this.onlineService;
    }

    public void setOnlineService(boolean onlineService) {
        this.onlineService = onlineService;
    }

    public boolean isOverdue() {
        return this.overdue;
    }

    public void setOverdue(boolean overdue) {
        this.overdue = overdue;
    }

    /**
     * Returns the live list, so appending a note through it changes this ticket.
     */
    public List<RecordNote> getHistory() {
        return this.history;
    }

    public void setHistory(List<RecordNote> history) {
        this.history = history;
    }

    public List<PaymentData> getPayment() {
        return this.payment;
    }

    public void setPayment(List<PaymentData> payment) {
        this.payment = payment;
    }

    public List<AdditionalForm> getAdditional() {
        return this.additional;
    }

    public void setAdditional(List<AdditionalForm> additional) {
        this.additional = additional;
    }

    /**
     * Copies twenty inherited fields one at a time from source, leaving this class's own uuid,
     * timestamp, flags and lists unchanged. A null source throws NullPointerException on the first
     * getter call.
     */
    public void cloneData(TicketDTO source) {
        setAppointmentTime(source.getAppointmentTime());
        setCompleted(source.getCompleted());
        setDelivered(source.getDelivered());
        setTotalTime(source.getTotalTime());
        setIndustry(source.getIndustry());
        setProcedure(source.getProcedure());
        setProcedureName(source.getProcedureName());
        setReceiptNo(source.getReceiptNo());
        setSerialNo(source.getSerialNo());
        setStatus(source.getStatus());
        setSubject(source.getSubject());
        setTicketCode(source.getTicketCode());
        setTicketID(source.getTicketID());
        setCreator(source.getCreator());
        setFirmName(source.getFirmName());
        setFirmAddress(source.getFirmAddress());
        setFirmUUID(source.getFirmUUID());
        setProfileID(source.getProfileID());
        setIsPostOffice(source.isPostOffice());
        setType(source.getType());
    }

    public void updateData(TicketDTO source) {
        setAppointmentTime(source.getAppointmentTime());
        setSubject(source.getSubject());
        setType(source.getType());
    }
}
