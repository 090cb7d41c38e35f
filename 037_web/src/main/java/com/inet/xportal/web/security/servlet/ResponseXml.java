/*
 * A text answer with content type application/xml, always sent with status 200.
 */
package com.inet.xportal.web.security.servlet;

import javax.servlet.http.HttpServletResponse;

/**
 * An XML body.
 */
public class ResponseXml extends ResponseText {

    public ResponseXml(String xml) {
        super(xml, "application/xml", HttpServletResponse.SC_OK);
    }
}
