package com.ettrema.http.carddav;

import com.bradmcevoy.http.values.HrefList;
import com.ettrema.http.acl.Principal;

/** Stand-in for Milton 1.x com.ettrema.http.carddav.CardDavPrincipal: a user's CardDAV properties. */
public interface CardDavPrincipal extends Principal {

    String getAddress();

    HrefList getAddressBookHomeSet();
}
