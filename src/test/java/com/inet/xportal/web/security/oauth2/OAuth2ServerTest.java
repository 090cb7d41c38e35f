/*
 * Drives the OAuth2 server through OAuth2Manager.INSTANCE.api() with mock POST requests. It checks
 * the status and the JSON error each route gives when the client is unknown or the access token is
 * not one the server issued. requestMatched decides which servlet paths belong to the server.
 * route builds each request, and assertError reads the response back.
 */
package com.inet.xportal.web.security.oauth2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.inet.xportal.test.PlatformTestSupport;
import com.inet.xportal.web.SecuredRequestWraper;

import java.util.Base64;

import net.sf.json.JSONObject;

import org.junit.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/** The OAuth2 authorization server routes the dispatch filter hands over (token and API). */
public class OAuth2ServerTest {

    /**
     * Builds a POST to /xportal plus the path, with the servlet path set to the path alone and an
     * optional Authorization header; params are read as name and value pairs, so an odd count
     * throws ArrayIndexOutOfBoundsException at the last name.
     */
    private static MockHttpServletResponse route(String path, String authorization, String... params) throws Exception {
        MockHttpServletRequest request = new MockHttpServletRequest(PlatformTestSupport.servletContext(), "POST", "/xportal" + path);
        request.setServletPath(path);
        if (authorization != null) {
            request.addHeader("Authorization", authorization);
        }
        for (int i = 0; i < params.length; i += 2) {
            request.addParameter(params[i], params[i + 1]);
        }
        MockHttpServletResponse response = new MockHttpServletResponse();
        // The request is wrapped in SecuredRequestWraper before service, and a fresh
        // MockFilterChain is passed.
        OAuth2Manager.INSTANCE.api().service(new SecuredRequestWraper(request), response, new MockFilterChain());
        return response;
    }

    @Test
    public void tokenRouteNeedsAKnownClient() throws Exception {
        PlatformTestSupport.platform();
        assertTrue(OAuth2Manager.INSTANCE.requestMatched("/smartcloud/oauth2/v2/token"));
        assertFalse(OAuth2Manager.INSTANCE.requestMatched("/smartcloud/system/logout"));
        // the client store is an override hook that knows no client by default
        assertError(route("/smartcloud/oauth2/v2/token", null, "grant_type", "refresh_token", "refresh_token", "t037"), 400, "invalid_request");
        // The Basic credential is client id and secret joined by a colon and Base64-encoded; once
        // a client is named, the error changes from 400 invalid_request to 401
        // unauthorized_client.
        assertError(route("/smartcloud/oauth2/v2/token", "Basic " + Base64.getEncoder().encodeToString("t037client:secret".getBytes("UTF-8")),
                "grant_type", "refresh_token", "refresh_token", "t037"), 401, "unauthorized_client");
        // the API route needs an access token the server issued
        assertError(route("/smartcloud/oauth2/v2/api/t037", null, "access_token", "t037"), 401, "invalid_token");
    }

    /**
     * Compares the status first, then parses the body as a JSON object and reads its error field;
     * a body that is not JSON fails in the parse rather than in the comparison.
     */
    private static void assertError(MockHttpServletResponse response, int status, String error) throws Exception {
        assertEquals(status, response.getStatus());
        assertEquals(error, JSONObject.fromObject(response.getContentAsString()).getString("error"));
    }
}
