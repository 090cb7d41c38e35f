/*
 * Collects request parameters and checks whether a request agrees with a registered client or
 * bearer token. Both matched methods compare, in turn, the cached application id, the allowed
 * remote host, the organisation id stored on the request under "__request_orgid", and the user
 * agent. Each returns false at the first mismatch. The small getters wrap HttpRequestUtil,
 * NetworkUtil and XParamUtils so that both checks read request data the same way.
 */
package com.inet.xportal.web.util;

import com.google.common.base.Strings;
import com.google.common.collect.Maps;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.security.oauth.client.Client;
import com.inet.xportal.web.security.oauth.token.BearerToken;
import com.inet.xportal.web.security.servlet.Request;

import eu.bitwalker.useragentutils.Browser;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.shiro.util.StringUtils;

public class ParamUtil {

    /**
     * Copies every parameter whose value is non-empty and whose name is not excluded. Null and
     * empty values are dropped, so the map never holds empty strings.
     */
    public Map<String, String> parse(Request request, String... exclude) {
        List<String> excludes = Arrays.asList(exclude);
        Map<String, String> params = Maps.newHashMap();
        for (String key : request.params().keySet()) {
            String value = request.param(key) == null ? "" : request.param(key);
            if (!Strings.isNullOrEmpty(value) && !excludes.contains(key)) {
                params.put(key, value);
            }
        }

        return params;
    }

    public static boolean matched(Request request, Client client) {
        // Passes only when the client belongs to this application, allows the caller's address and
        // has the same organisation, and the agent is non-empty and either parses to a known
        // browser or is not rejected by the client.
        if (WebContext.INSTANCE.cache().getApplication().equals(client.id)) {
            if(client.enabledAccessHost(getRemoteAddress(request))) {
                if(client.organId.equals(getOrganId(request))) {
                    String agent = getAgent(request);
                    if(!StringUtils.hasLength(agent)) return false;
                    final Browser browser = Browser.parseUserAgentString(agent);
                    if(browser != null) {
                        // An agent the parser cannot recognise is refused only when the client
                        // reports that the agent does not match; a recognised browser always
                        // passes this step.
                        if(browser.equals(Browser.UNKNOWN) && client.agentNotMatched(agent))
                            return false;
                        return true;
                    }
                    return false;
                }
                return false;
            }
            return false;
        }
        return false;
    }

    public static boolean matched(Request request, BearerToken token) {
        if (WebContext.INSTANCE.cache().getApplication().equals(token.getClientId())) {
            if(token.enabledAccessHost(getRemoteAddress(request))) {
                if(token.getOrganId().equals(getOrganId(request))) {
                    // A token also requires the agent to equal the one recorded in the token
                    // exactly, before the browser check runs.
                    if(token.getAgent().equals(getAgent(request))) {
                        String agent = getAgent(request);
                        if(!StringUtils.hasLength(agent)) return false;
                        final Browser browser = Browser.parseUserAgentString(agent);
                        if(browser != null) {
                            if(browser.equals(Browser.UNKNOWN) && token.agentNotMatched(agent))
                                return false;
                            return true;
                        }
                        return false;
                    }
                    return false;
                }
                return false;
            }
            return false;
        }
        return false;
    }

    public static String getOrganId(Request request) {
        return XParamUtils.getString(request.httpRequest().getAttribute("__request_orgid"));
    }

    public static String getAgent(Request request) {
        return HttpRequestUtil.getRequestAgent(request.httpRequest());
    }

    public static String getRemoteAddress(Request request) {
        return NetworkUtil.getAddress(request.httpRequest());
    }
}
