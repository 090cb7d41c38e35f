package com.ettrema.http.caldav;

import com.bradmcevoy.http.values.HrefList;
import com.ettrema.http.acl.Principal;

/** Stand-in for Milton 1.x com.ettrema.http.caldav.CalDavPrincipal: a user's CalDAV properties. */
public interface CalDavPrincipal extends Principal {

    String getPrincipalURL();

    HrefList getCalendarHomeSet();

    HrefList getCalendarUserAddressSet();

    String getScheduleInboxUrl();

    String getScheduleOutboxUrl();
}
