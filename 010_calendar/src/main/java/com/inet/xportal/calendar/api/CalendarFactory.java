/*
 * Declares the calendar service contract resolved by CaldFactoryManager.service(). It covers
 * creating, deleting, publishing and loading events, paging events in a time window, confirmation
 * requests, community registration and removal, and location search by firm share.
 */
package com.inet.xportal.calendar.api;

import com.inet.xportal.calendar.model.CalHeader;
import com.inet.xportal.calendar.model.CalLinkEvent;
import com.inet.xportal.calendar.model.CalLocation;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.data.ViolationDTO;

public interface CalendarFactory {

    public CalHeader calendarCreate(CalHeader event, String username, String firmshare, String otherEmail);

    public String calendarDelete(String eventUuid, String userName);

    /**
     * The two booleans are passed separately, so each of the two invitation kinds can be switched
     * on its own.
     */
    public CalHeader publishedEvent(String firmShare, String username, String uuid, boolean sendvite, boolean sendOtherVite);

    public CalHeader publishedLoad(String uuid, String firmShare);
    
    public CalHeader loadReadMessage(String uuid, String username);

    /**
     * Unlike CaldPubFactory.queryCalendar, which has the same signature, this one belongs to the
     * main service contract.
     */
    public SearchDTO<CalHeader> queryCalendar(String startTime, String endTime, long maxRecords, long firstRecord);
    
    public ViolationDTO requestConfirm(String firmShare, String username, String eventUuid,String requestConfirm, String idLocation);
    
    public CalLinkEvent communityRegister(String username, String communityUuid);

    public String communityUnRegister(String id, String uuid);

    public SearchDTO<CalLocation> locationQuery(String firmshare, String startWith);
}
