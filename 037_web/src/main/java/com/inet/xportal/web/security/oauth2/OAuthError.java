/*
 * Builds OAuth2 error answers. Each public factory fixes the error code and HTTP status, and
 * error() puts the code and description into a JSON body sent with that status. Request and grant
 * problems answer 400; client and token problems answer 401.
 */
package com.inet.xportal.web.security.oauth2;

import com.google.gson.JsonObject;
import com.inet.xportal.web.security.servlet.Response;
import com.inet.xportal.web.security.servlet.ResponseJson;

import javax.servlet.http.HttpServletResponse;

/**
 * OAuth2 error answers (RFC 6749 section 5.2): {"error": code, "error_description": text}.
 */
public class OAuthError {

    public static Response invalidRequest(String description) {
        return error("invalid_request", description, HttpServletResponse.SC_BAD_REQUEST);
    }

    public static Response invalidGrant(String description) {
        return error("invalid_grant", description, HttpServletResponse.SC_BAD_REQUEST);
    }

    /**
     * 401 rather than 400, because the client itself could not be authenticated.
     */
    public static Response unauthorizedClient(String description) {
        return error("unauthorized_client", description, HttpServletResponse.SC_UNAUTHORIZED);
    }

    public static Response invalidToken(String description) {
        return error("invalid_token", description, HttpServletResponse.SC_UNAUTHORIZED);
    }

    /**
     * Gson escapes the description, so a quote inside it, for example in a client id, keeps the
     * JSON valid. A null description is written as JSON null.
     */
    private static Response error(String code, String description, int status) {
        JsonObject json = new JsonObject();
        json.addProperty("error", code);
        json.addProperty("error_description", description);
        return new ResponseJson(json.toString(), status);
    }
}
