package com.ettrema.http;

import com.bradmcevoy.http.CollectionResource;
import com.bradmcevoy.http.PropFindableResource;

/** Stand-in for Milton 1.x com.ettrema.http.CalendarResource: a calendar collection (caldav:calendar in a PROPFIND). */
public interface CalendarResource extends CollectionResource, PropFindableResource {

    String getCalendarDescription();

    String getCalendarOrder();
}
