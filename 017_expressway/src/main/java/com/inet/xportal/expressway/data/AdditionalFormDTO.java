/*
 * Carries a list of AdditionalForm entries and a ticket ID, on top of the profile and encryption
 * fields inherited from RequestBaseDTO.
 */
package com.inet.xportal.expressway.data;

import java.util.List;

public class AdditionalFormDTO extends RequestBaseDTO {

    private List<AdditionalForm> forms;

    private String ticketID;

    public List<AdditionalForm> getForms() {
        return forms;
    }

    public void setForms(List<AdditionalForm> forms) {
        this.forms = forms;
    }

    public String getTicketID() {
        return ticketID;
    }

    public void setTicketID(String ticketID) {
        this.ticketID = ticketID;
    }


}
