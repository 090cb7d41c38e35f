/*
 * REST client bound to one account for push-server calls. A non-empty account given to the
 * constructor replaces the superclass's authorized user; a null or empty one falls back to the
 * superclass value. serviceBuilder joins the configured unified server URL with "service/<name>".
 */
package com.inet.xportal.unifiedpush.api;

import com.inet.xportal.cloud.oauthservice.RestOauthOperatorService;
import com.inet.xportal.unifiedpush.bf.UnifiedPushConfigBF;
import com.inet.xportal.web.context.WebContext;

import org.apache.shiro.util.StringUtils;

public class PushRestOperatorService extends RestOauthOperatorService {

    private final String reference;

    public PushRestOperatorService(String account) {
        this.reference = account;
    }

    @Override
    protected String getAuthorizedUser() {

        return StringUtils.hasLength(reference) ? reference : super.getAuthorizedUser();
    }

    protected final String[] oauthContext() {
        return WebContext.INSTANCE.cache().getBean(UnifiedPushConfigBF.class).getAppContext();
    }

    /**
     * @param service service name
     * @return
     */
    public final String serviceBuilder(String service) {
        // Exactly one slash separates the base and "service". Example: bases ending "restapi/" and
        // "restapi" both give "restapi/service/groups" for "groups".
        String serviceURL = WebContext.INSTANCE.cache().getBean(UnifiedPushConfigBF.class).getUnifiedServer();

        if (serviceURL.endsWith("/")) {
            serviceURL += ("service/" + service);
        } else {
            serviceURL += "/service/" + service;
        }

        return serviceURL;
    }
}
