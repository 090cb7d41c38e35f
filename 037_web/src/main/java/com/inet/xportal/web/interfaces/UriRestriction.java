/*
 * Contract for deciding, from a request method and URI, whether access is denied.
 */
package com.inet.xportal.web.interfaces;

public interface UriRestriction {

    boolean uriDenied(String method, String uri);
}
