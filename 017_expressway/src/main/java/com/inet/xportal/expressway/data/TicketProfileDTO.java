/*
 * Fixed pair of a TicketData and a FirmRegister profile, both set in the constructor and exposed
 * only through getters.
 */
package com.inet.xportal.expressway.data;

import com.inet.xportal.camel.model.FirmRegister;
import com.inet.xportal.expressway.model.TicketData;

public class TicketProfileDTO {

    private final TicketData ticket;
    private final FirmRegister profile;

    public TicketProfileDTO(TicketData ticket, FirmRegister profile)   {
        this.ticket = ticket;
        this.profile = profile;
    }

    public TicketData getTicket() {
        return ticket;
    }

    public FirmRegister getProfile() {
        return profile;
    }




}
