package com.ettrema.http.caldav;

import com.bradmcevoy.http.webdav.ResourceTypeHelper;

/** Stand-in for com.ettrema.http.caldav.CalendarMResourceTypeHelper of the Milton 1.x build the servlet was written for (its iOS stack): as CalendarResourceTypeHelper. */
public class CalendarMResourceTypeHelper extends CalendarResourceTypeHelper {

    public CalendarMResourceTypeHelper(ResourceTypeHelper wrapped) {
        super(wrapped);
    }
}
