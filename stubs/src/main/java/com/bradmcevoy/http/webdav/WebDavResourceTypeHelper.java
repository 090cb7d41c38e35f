package com.bradmcevoy.http.webdav;

import com.bradmcevoy.http.CollectionResource;
import com.bradmcevoy.http.Resource;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

/** Stand-in for Milton 1.x com.bradmcevoy.http.webdav.WebDavResourceTypeHelper: DAV:collection for a collection. */
public class WebDavResourceTypeHelper implements ResourceTypeHelper {

    @Override
    public List<QName> getResourceTypes(Resource resource) {
        List<QName> types = new ArrayList<QName>();
        if (resource instanceof CollectionResource) {
            types.add(new QName("DAV:", "collection"));
        }
        return types;
    }
}
