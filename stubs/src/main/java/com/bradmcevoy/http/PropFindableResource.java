package com.bradmcevoy.http;

import com.bradmcevoy.http.webdav.PropPatchHandler;
import java.util.Date;

/** Stand-in for Milton 1.x com.bradmcevoy.http.PropFindableResource: a resource PROPFIND lists. */
public interface PropFindableResource extends Resource, Comparable<Resource> {

    Date getCreateDate();

    void setProperties(PropPatchHandler.Fields fields);
}
