package com.ettrema.http;

import com.bradmcevoy.http.GetableResource;

/** Stand-in for Milton 1.x com.ettrema.http.ICalResource: a calendar object resource (iCalendar text). */
public interface ICalResource extends GetableResource {

    String getICalData();

    void setiCalData(String iCalData);
}
