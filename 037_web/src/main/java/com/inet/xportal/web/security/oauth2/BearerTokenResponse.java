/*
 * Builds the JSON body of a bearer-token reply, holding access_token, token_type fixed to
 * "Bearer", and expires_in, and wraps it as a JSON response.
 */
package com.inet.xportal.web.security.oauth2;

import com.google.common.base.Joiner;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.inet.xportal.web.security.servlet.ResponseJson;
import com.inet.xportal.web.security.servlet.ResponseWrap;

import java.util.Set;

import org.apache.shiro.util.CollectionUtils;

public class BearerTokenResponse extends ResponseWrap {

    public BearerTokenResponse(String accessToken, Long expiresIn, Set<String> scopes) {
        super(new ResponseJson(createToken(accessToken, expiresIn, scopes).toString()));
    }

    private static JsonElement createToken(String accessToken, Long expiresIn, Set<String> scopes) {
        JsonObject token = new JsonObject();
        token.addProperty("access_token", accessToken);
        token.addProperty("token_type", "Bearer");
        token.addProperty("expires_in", expiresIn);
        // "scope" is left out when the set is null or empty; otherwise scopes are joined with
        // single spaces, so {read, write} gives "read write".
        if (!CollectionUtils.isEmpty(scopes)) {
            token.addProperty("scope", Joiner.on(" ").join(scopes));
        }
        return token;
    }

}
