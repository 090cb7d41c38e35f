/*
 * Appends caldav:calendar to the wrapped helper's own returned list for each CalendarResource.
 */
package com.ettrema.http.caldav;

import com.bradmcevoy.http.Resource;
import com.bradmcevoy.http.webdav.ResourceTypeHelper;
import com.ettrema.http.CalendarResource;

import java.util.List;

import javax.xml.namespace.QName;

/** Stand-in for Milton 1.x com.ettrema.http.caldav.CalendarResourceTypeHelper: adds caldav:calendar for a CalendarResource. */
public class CalendarResourceTypeHelper implements ResourceTypeHelper {

    private final ResourceTypeHelper wrapped;

    public CalendarResourceTypeHelper(ResourceTypeHelper wrapped) {
        this.wrapped = wrapped;
    }

    @Override
    public List<QName> getResourceTypes(Resource resource) {
        List<QName> types = wrapped.getResourceTypes(resource);
        if (resource instanceof CalendarResource) {
            types.add(new QName("urn:ietf:params:xml:ns:caldav", "calendar"));
        }
        return types;
    }
}
