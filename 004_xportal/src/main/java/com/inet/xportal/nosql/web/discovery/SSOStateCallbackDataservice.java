/*
 * Resumes a flow from a stored callback. The callback id is resolved through the firm proxy
 * management service into a CallbackPersist. Its state path becomes the redirect target, with the
 * remaining request parameters appended URL-encoded as a query string. A failed lookup, a missing
 * persist or an empty state path records a violation and raises WebOSBOException. The redirect
 * then goes local or through SSO, based on the application parameter.
 */
package com.inet.xportal.nosql.web.discovery;

import com.inet.xportal.module.web.model.CallbackPersist;
import com.inet.xportal.module.web.util.FirmServiceUtil;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.dataservice.SSORequestAbstraction;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

@Named("ssocallbackredirect")
@XPortalDataService(roles = "$community", description = "SSO Callback service")
@XPortalPageRequest(uri = "ssocallback/redirect", inherit = true, xssLevel = -1, result = "json-xstream")
public class SSOStateCallbackDataservice extends SSORequestAbstraction {

    protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {

        String callbackID = XParamUtils.getString("callback", params);
        if (!StringUtils.hasLength(callbackID)) {
            logger.error("Callback ID is required.");
            action.getViolation().add(new ViolationDTO("CALLBACK_ID", "CALLBACK_ID", 1, "CALLBACK_ID_REQUIRED"));
            throw new WebOSBOException("Bad Request!");
        }

        CallbackPersist persist = null;
        // Any throwable from the lookup is reported as CALLBACK_FAIL rather than propagated.
        try {
            persist = FirmServiceUtil.proxyMngm().callback(callbackID);
        } catch (Throwable t) {
            logger.error("Proxy load fail", t);
            action.getViolation().add(new ViolationDTO("CALLBACK_ID", "CALLBACK_ID", 1, "CALLBACK_FAIL"));
            throw new WebOSBOException("Bad Request!");
        }
        if (persist != null && StringUtils.hasLength(persist.getStatePath())) {
            String pageUrl = persist.getStatePath();
            logger.debug("State path : {}", persist.getStatePath());
            // Builds the query: "callback" is skipped in any letter case, and so are empty values.
            // The first pair starts with "?" and later ones with "&". For example, callback=7, a=1
            // and b="x y" give "?a=1&b=x+y", in the map's key order. Parameters such as redirect
            // and application are appended too.
            String params1 = StringUtils.EMPTY_STRING;
            for (String param : params.keySet()) {
                if ("callback".equalsIgnoreCase(param)) {
                    continue;
                }
                String paramV = XParamUtils.getString(param, params);
                if (StringUtils.hasLength(paramV)) {
                    if (StringUtils.hasLength(params1)) {
                        params1 += "&" + encode(param) + "=" + encode(paramV);
                    } else {
                        params1 = "?" + encode(param) + "=" + encode(paramV);
                    }
                }
            }

            if (StringUtils.hasLength(params1)) {
                logger.debug("State parameters : {}", params1);
                pageUrl += params1;
            }

            // The redirect parameter defaults to true and is passed on as the removeEmpty flag.
            boolean removeEmpty = XParamUtils.getBoolean("redirect", params, true);
            String application = XParamUtils.getString("application", params);
            
            if (StringUtils.hasLength(application) && WebContext.INSTANCE.cache().getMultiapp().contains(application)) {
                logger.debug("pageUrl {} is localredirect", pageUrl);
                return localredirect(pageUrl, removeEmpty, action, params);
            } else {
                return ssoredirect(pageUrl, removeEmpty, application, action, params);
            }
        } else {
            // Reached when the callback is unknown or has no state path.
            logger.error("Callback {} is not validate!", callbackID);
            action.getViolation().add(new ViolationDTO("CALLBACK_ID", "CALLBACK_ID", 1, "CALLBACK_INVALIDATED"));
            throw new WebOSBOException("Bad Request!");
        }

    }

    /**
     * URL-encodes a value as UTF-8, falling back to the raw value if that charset is reported
     * unsupported. Java requires UTF-8 support, so the fallback does not occur in practice.
     */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

}
