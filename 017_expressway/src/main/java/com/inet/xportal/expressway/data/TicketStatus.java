/*
 * Five ticket states, with ordinals in declaration order from CREATED at 0 to COMPLETED at 4.
 */
package com.inet.xportal.expressway.data;

public enum TicketStatus {

    CREATED,

    INPROCESS,

    REJECTED,

    PUBLISHED,

    COMPLETED,


}
