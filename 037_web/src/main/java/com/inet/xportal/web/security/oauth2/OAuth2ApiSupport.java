/*
 * Single entry point through which a wrapped request, its response and the filter chain reach the
 * OAuth2 routing.
 */
package com.inet.xportal.web.security.oauth2;

import com.inet.xportal.web.SecuredRequestWraper;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.http.HttpServletResponse;

public interface OAuth2ApiSupport {

    void service(SecuredRequestWraper request, HttpServletResponse response, FilterChain chain) throws IOException;

}
