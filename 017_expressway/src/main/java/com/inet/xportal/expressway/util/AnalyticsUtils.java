/*
 * Fills a caller-supplied analytics record with a ticket's firm, procedure and industry details
 * plus the current date parts, then returns that same record.
 */
package com.inet.xportal.expressway.util;

import com.inet.xportal.expressway.model.AnalyticsRecord;
import com.inet.xportal.expressway.model.TicketData;

import java.util.Calendar;

public class AnalyticsUtils {
    /*
    Message builder
     */

    public static AnalyticsRecord messageBuilder(TicketData ticket, AnalyticsRecord statistic) {
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int day = cal.get(Calendar.DAY_OF_YEAR);
        statistic.setFirmName(ticket.getFirmName());
        statistic.setFirmUUID(ticket.getFirmUUID());
        statistic.setProcedure(ticket.getProcedureName());
        statistic.setIndustry(ticket.getIndustry());

        statistic.setDay(day);
        statistic.setYear(year);
        // Calendar months count from 0, so 1 is added and January is stored as 1. Week numbering
        // follows the default locale.
        statistic.setMonth(cal.get(Calendar.MONTH) + 1);
        statistic.setWeek(cal.get(Calendar.WEEK_OF_YEAR));
        return statistic;
    }

}
