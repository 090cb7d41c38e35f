/*
 * Hands back the wrapped helper's resource types for a resource, unchanged.
 */
package com.ettrema.http.acl;

import com.bradmcevoy.http.Resource;
import com.bradmcevoy.http.webdav.ResourceTypeHelper;

import java.util.List;

import javax.xml.namespace.QName;

/** Stand-in for Milton 1.x com.ettrema.http.acl.AccessControlledResourceTypeHelper: the wrapped helper's types. */
public class AccessControlledResourceTypeHelper implements ResourceTypeHelper {

    private final ResourceTypeHelper wrapped;

    public AccessControlledResourceTypeHelper(ResourceTypeHelper wrapped) {
        this.wrapped = wrapped;
    }

    @Override
    public List<QName> getResourceTypes(Resource resource) {
        return wrapped.getResourceTypes(resource);
    }
}
