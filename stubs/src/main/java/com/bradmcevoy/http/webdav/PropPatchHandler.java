package com.bradmcevoy.http.webdav;

/** Stand-in for Milton 1.x com.bradmcevoy.http.webdav.PropPatchHandler: only its Fields type (PROPPATCH is not answered). */
public class PropPatchHandler {

    public static class Fields {
    }
}
