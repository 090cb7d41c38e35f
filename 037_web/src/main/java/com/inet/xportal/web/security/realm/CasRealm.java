package com.inet.xportal.web.security.realm;

import javax.servlet.http.HttpServletRequest;

import org.jasig.cas.client.authentication.AttributePrincipal;
import org.jasig.cas.client.validation.TicketValidationException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shiro's CAS realm that can also validate a ticket on its own.
 */
public class CasRealm extends org.apache.shiro.cas.CasRealm {

    private static final Logger logger = LoggerFactory.getLogger(CasRealm.class);

    /**
     * The CAS principal of the ticket, validated for this realm's service; null when the ticket is
     * empty or not valid.
     */
    public AttributePrincipal ensureTicket(HttpServletRequest request, String ticket) {
        if (ticket == null || ticket.isEmpty()) {
            return null;
        }
        try {
            return ensureTicketValidator().validate(ticket, getCasService()).getPrincipal();
        } catch (TicketValidationException e) {
            logger.warn("Ticket {} is not valid for {}", ticket, getCasService(), e);
            return null;
        }
    }
}
