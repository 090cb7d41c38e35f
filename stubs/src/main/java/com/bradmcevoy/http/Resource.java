package com.bradmcevoy.http;

import java.util.Date;

/** Stand-in for Milton 1.x com.bradmcevoy.http.Resource: what HttpManager asks of every resource. */
public interface Resource {

    String getUniqueId();

    String getName();

    /** The user's tag when the user name and password are right, else null. */
    Object authenticate(String user, String password);

    boolean authorise(Request request, Request.Method method, Auth auth);

    String getRealm();

    Date getModifiedDate();

    String checkRedirect(Request request);
}
