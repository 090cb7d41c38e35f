/*
 * Turns a single-sign-on request into a redirect or, failing that, into the push profile. The
 * service method tries three request shapes in a fixed order: a URL-encoded "url", then a
 * "pageService" name, then a "pageBase64" value. The first one present goes to the matching
 * ssoredirect overload inherited from SSORequestAbstraction, with "redirect" defaulting to true.
 * With none present it reads the push profile. When a webchat URL is configured, it creates a
 * unique token, registers it with TicketManager against the caller's principal, and may rewrite
 * the profile so the chat client can log in with that token.
 */
package com.inet.xportal.web.cmmservice;

import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.cache.TicketManager;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.dataservice.SSORequestAbstraction;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.HttpRequestUtil;
import com.inet.xportal.web.util.JSONUtils;
import com.inet.xportal.web.util.PageUtil;
import com.inet.xportal.web.util.StringUUID;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Named;

import net.sf.json.JSONObject;

import org.apache.shiro.util.StringUtils;

/**
 * <p>
 * The service for SSO redirect issues.
 * 
 */
@Named("ssorequestredirect")
@XPortalDataService(roles = "$community", description = "SSO Redirect service")
@XPortalPageRequest(uri = "ssorequest/redirect", inherit = true, result = "json-xstream")
public class SSORequestDataservice extends SSORequestAbstraction {

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        String url = XParamUtils.getString("url", params);
        logger.debug("URL : {}", url);
        if (StringUtils.hasLength(url)) {
            // Go to Redirect
            logger.debug("original pageUrl: {}", url);
            // The URL arrives encoded, so it is decoded before it is passed on. Both forms are
            // logged at debug level.
            String decodeUrl = HttpRequestUtil.urlDecode(url);
            logger.debug("decode pageUrl: {}", decodeUrl);
            return ssoredirect(decodeUrl, XParamUtils.getBoolean("redirect", params, Boolean.valueOf(true)),
                    XParamUtils.getString("application", params), action, params);
        }// end if

        // Only reached when "url" is absent or empty, so "url" wins when a request sends both it
        // and "pageService".
        String serviceType = XParamUtils.getString("pageService", params);
        logger.debug("serviceType : {}", serviceType);
        if (StringUtils.hasLength(serviceType)) {
            return ssoredirect(XParamUtils.getString("application", params),
                    XParamUtils.getString("module", params), serviceType,
                    XParamUtils.getBoolean("redirect", params, Boolean.valueOf(true)), action, params);
        } // end if

        // Reached only when neither "url" nor "pageService" is present. Here "mobileapp" defaults
        // to false while "redirect" still defaults to true.
        String pageBase64 = XParamUtils.getString("pageBase64", params);
        logger.debug("pageBase64 : {}", pageBase64);
        if (StringUtils.hasLength(pageBase64)) {
            return ssoredirect(XParamUtils.getString("application", params),
                    pageBase64,
                    XParamUtils.getBoolean("redirect", params, Boolean.valueOf(true)),
                    XParamUtils.getBoolean("mobileapp", params, Boolean.valueOf(false)),
                    action, params);
        } // end if
        // When the service context has no push profile, profileJSON stays null and is returned as
        // the response object as it is.
        JSONObject profileJSON = ConfigureLoader.INSTANCE.serviceContext().pushProfile();
        if (null != profileJSON && JSONUtils.hasKey(profileJSON, "webchat")) {
            // profile keys: webchat, msgserver, msgserver_local, loginpath
            String chatUrl = profileJSON.getString("webchat");
            if (StringUtils.hasLength(chatUrl)) {
                // Created whenever a webchat URL exists, even if no loginpath rewrite follows. It
                // is bound to the current principal below, so the token identifies this user.
                String ticket = StringUUID.uniqueToken();
                if (JSONUtils.hasKey(profileJSON, "loginpath")) {
                    String loginPath = profileJSON.getString("loginpath");
                    if (StringUtils.hasLength(loginPath)) {
                        // profileJSON is reassigned to a new JSONObject before "loginpath" is
                        // removed, so the response leaves out the login path.
                        profileJSON = JSONObject.fromObject(profileJSON);
                        profileJSON.remove("loginpath");
                        String msgserver = ConfigureLoader.INSTANCE.serviceContext().broadcast();
                        // "password" becomes "<broadcast server URI joined with the web
                        // context>,<token>", which hands the client both the message server
                        // address and its login token in one field.
                        profileJSON.put("password", PageUtil.uriBuilder(msgserver, WebContext.INSTANCE.cache().getWebContext()) + "," + ticket);
                        // The returned webchat entry is the chat URL joined with the login path
                        // instead of the bare chat URL.
                        profileJSON.put("webchat", PageUtil.uriBuilder(chatUrl, loginPath));
                    }
                } // end if
                TicketManager.INSTANCE.ticket().setItem(ticket, action.getPrincipal());
            } // end if
        }
        return new ObjectWebDataservice(profileJSON);
    }
}
