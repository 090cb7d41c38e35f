/*
 * Adapts the servlet request to the WebDAV library's request type; the only added work is in the
 * constructor and applies only to MKCALENDAR.
 */
package com.inet.xportal.calendar.servlet;

import com.bradmcevoy.http.Request;
import com.bradmcevoy.http.ServletRequest;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Request wrapper that, for MKCALENDAR requests, stores the path segment following "/calendars/" in the
 * "reports" request attribute (defaulting to "reports").
 */
public class CServletRequest extends ServletRequest {

    private static final Logger log = LoggerFactory.getLogger(CServletRequest.class);

    public CServletRequest(HttpServletRequest httpRequest, ServletContext servletContext) {
        super(httpRequest, servletContext);
        String methodName = httpRequest.getMethod();
        // valueOf is an enum lookup, so a method name outside the library's Method constants
        // throws here.
        Request.Method method = com.bradmcevoy.http.Request.Method.valueOf(methodName);
        if (com.bradmcevoy.http.Request.Method.MKCALENDAR.equals(method)) {
            String url = httpRequest.getRequestURL().toString();
            int indexOfCalendars = url.indexOf("/calendars/");
            log.debug("The method {} with url {}", methodName, url);
            // The default is set first so the attribute exists even when no segment follows the
            // marker.
            httpRequest.setAttribute("reports", "reports");
            if (indexOfCalendars > 0) {
                // Example: for .../users/calendars/alice/work/ the substring is
                // "calendars/alice/work/", the split gives calendars, alice, work, and segments[1]
                // is alice.
                String[] segments = url.substring(indexOfCalendars + 1).split("/");
                if (segments.length > 1) {
                    httpRequest.setAttribute("reports", segments[1]);
                }
            }
        }
    }

}
