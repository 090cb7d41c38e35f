/*
 * Declares the public calendar operations: listing firm calendars, loading one event by uuid and
 * firm share, and paging events between a start and end time.
 */
package com.inet.xportal.calendar.api;

import com.inet.xportal.calendar.model.CalHeader;
import com.inet.xportal.nosql.web.data.SearchDTO;

import java.util.List;

public interface CaldPubFactory {

    public List<String> firmCalendar();

    public CalHeader loadReadMessage(String uuid, String firmShare);

    public SearchDTO<CalHeader> queryCalendar(String startTime, String endTime, long maxRecords, long firstRecord);
}
