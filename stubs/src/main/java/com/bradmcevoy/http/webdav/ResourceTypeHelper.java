package com.bradmcevoy.http.webdav;

import com.bradmcevoy.http.Resource;

import java.util.List;

import javax.xml.namespace.QName;

/** Stand-in for Milton 1.x com.bradmcevoy.http.webdav.ResourceTypeHelper: the resourcetype a PROPFIND gives a resource. */
public interface ResourceTypeHelper {

    List<QName> getResourceTypes(Resource resource);
}
