/*
 * Handles an SSO redirect request. It requires a url parameter and URL-decodes it. When both a
 * callback class and a callback method are given, it gets a CallbackPersist through DiscoveryUtil
 * and appends that persist's synch key to the URL, optionally after letting another named service
 * save the key. The final URL goes to the inherited localredirect when the application parameter
 * is listed in the web context's multi-app set, and to ssoredirect otherwise.
 */
package com.inet.xportal.nosql.web.discovery;

import com.inet.xportal.module.web.model.CallbackPersist;
import com.inet.xportal.nosql.web.util.DiscoveryUtil;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.dataservice.SSORequestAbstraction;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.HttpRequestUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

@Named("ssodiscoveryredirect")
@XPortalDataService(roles = "$community", description = "SSO Redirect service")
@XPortalPageRequest(uri = "ssodiscovery/redirect", inherit = true, xssLevel = -1, result = "json-xstream")
public class SSODiscoveryDataservice extends SSORequestAbstraction {

    protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {

        String pageURL = XParamUtils.getString("url", params);

        // A missing url records a PAGE_URL violation and fails the request.
        if (!StringUtils.hasLength(pageURL)) {
            logger.error("PageURL is required.");
            action.getViolation().add(new ViolationDTO("PAGE_URL", "PAGE_URL", 1, "PAGE_URL_REQUIRED"));
            throw new WebOSBOException("Bad Request!");
        }

        logger.debug("original pageUrl: {}", pageURL);

        // Decoding happens before the synch key is appended, so the added query text is not
        // decoded.
        pageURL = HttpRequestUtil.urlDecode(pageURL);

        String callbackClz = XParamUtils.getString("callbackClz", params);
        if (StringUtils.hasLength(callbackClz)) {
            String callbackMth = XParamUtils.getString("callbackMth", params);
            if (StringUtils.hasLength(callbackMth)) {
                // A persist is only requested when both class and method names are present. The
                // firm prefix of the action is passed along.
                CallbackPersist persist = DiscoveryUtil.callBackPersist(new String[] { callbackClz, callbackMth },
                        action.getFirmPrefix());
                if (persist != null && StringUtils.hasLength(persist.getSynchkey())) {
                    String synchkeyService = XParamUtils.getString("synchkeyservice", params);
                    if (StringUtils.hasLength(synchkeyService)) {
                        logger.debug("Synchkey {} is saved by {} service.", persist.getSynchkey(), synchkeyService);
                        // The key is put into the request parameters as "synchKey" before the
                        // named service runs. Any throwable from that service records a violation
                        // and aborts, so no redirect happens when saving fails.
                        try {
                            action.getRequestParams().put("synchKey", persist.getSynchkey());
                            action.serviceExecute(synchkeyService, false);
                        } catch (Throwable t) {
                            logger.error("Callback saved fail.", t);
                            action.getViolation().add(
                                    new ViolationDTO("CALLBACK_SAVED", "CALLBACK_SAVED", 1, "CALLBACK_SAVED_FAIL"));
                            throw new WebOSBOException("Bad Request!");
                        }
                    }

                    // Only a "?" after position 0 counts as an existing query. For example,
                    // "page?a=1" gets "&synchKey=K" while "page" gets "?synchKey=K".
                    if (pageURL.indexOf("?") > 0) {
                        pageURL += "&synchKey=" + persist.getSynchkey();
                    } else {
                        pageURL += "?synchKey=" + persist.getSynchkey();
                    }
                }
            }
        }

        logger.debug("decode pageUrl: {}", pageURL);

        // The redirect parameter defaults to true and is passed on as the removeEmpty flag.
        boolean removeEmpty = XParamUtils.getBoolean("redirect", params, true);
        String application = XParamUtils.getString("application", params);
        
        if (StringUtils.hasLength(application) && WebContext.INSTANCE.cache().getMultiapp().contains(application)) {
            logger.debug("pageUrl {} is localredirect", pageURL);
            return localredirect(pageURL, removeEmpty, action, params);
        } else {
            return ssoredirect(pageURL, removeEmpty, application, action, params);
        }

    }

}
