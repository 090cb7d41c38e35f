/*
 * Singleton configuration bean for the push module, built on CloudConfigAbstraction with a
 * pair-value store, a config name and a properties file. Its getters read properties and fall back
 * to built-in defaults when a property is unset. The bean is also exposed as the global variable
 * "unifiedpush", whose value holds the webchat and push server URLs. getAppContext supplies the
 * domain and firmshare pair; PushMessageAPI uses this pair to find the client application, and
 * PushRestOperatorService returns it from oauthContext.
 */
package com.inet.xportal.unifiedpush.bf;

import com.inet.xportal.nosql.web.bo.AbstractPairValueBO;
import com.inet.xportal.nosql.web.model.PairValueModel;
import com.inet.xportal.nosql.web.provider.CloudConfigAbstraction;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalGlobalVariable;
import com.inet.xportal.web.context.ApplicationContext;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.interfaces.BeanGlobalVariable;

import javax.enterprise.inject.Default;
import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import net.sf.json.JSONObject;

@ApplicationContext(context = "UnifiedPushConfigBF")
@Default
@Named("UnifiedPushConfigBF")
@Singleton
@XPortalGlobalVariable(name = "unifiedpush")
public class UnifiedPushConfigBF extends CloudConfigAbstraction implements BeanGlobalVariable {

    @Inject
    protected UnifiedPushConfigBF(@ContentContext(context = "CloudPairValue") AbstractPairValueBO pairValueBO) {
        super(pairValueBO, "cloud-unifiedpush-config", "cloud-unifiedpush.properties");
    }

    public Object variable(AbstractBaseAction action) {

        // Only these two server URLs go into the result; the token and the unified and vertx URLs
        // are left out.
        JSONObject result = new JSONObject();
        result.put("webchat", getWebchatServer());
        result.put("pushserver", getPushServer());
        return result;
    }

    public String getUnifiedServer() {
        return getProperty("unified.server.url", "http://push.example/unifiedpush/smartcloud/restapi");
    }

    public String getUnifiedVertxEnpoint() {
        return getProperty("unified.vertx.enpoint", "http://push.example/unifiedpush/smartcloud/restapi");
    }

    public String getWebchatToken() {
        return getProperty("webchat.token.secure", "WEBCHAT_TOKEN_PLACEHOLDER");
    }

    public String getWebchatServer() {
        return getProperty("webchat.server.url", "http://push.example:7777/cloudpush");
    }

    public String getPushServer() {
        return getProperty("push.server.url", "http://push.example/unifiedpush/smartcloud");
    }

    /**
     * [0] is domain name [1] firmshare name
     *
     * @return
     */
    public String[] getAppContext() {
        // Each call builds a new two-element array, with "" for an unset entry, so the result is
        // never null and always has length 2.
        return new String[] { getProperty("unified.context.domain", ""),
                getProperty("unified.context.firmshare", "") };
    }

    /**
     * context needs at least two elements, [0] domain and [1] firmshare, or the indexing throws.
     * Pairs that are already stored are updated first. Both values then go through addProperty
     * whether or not they were stored.
     */
    public void setAppContext(String[] context) {

        PairValueModel domain = getPairValueBO().loadByName(reference, "unified.context.domain");

        if (domain != null) {
            domain.setValue(context[0]);
            getPairValueBO().update(domain.getUuid(), domain);
        }

        PairValueModel firmshare = getPairValueBO().loadByName(reference, "unified.context.firmshare");

        if (firmshare != null) {
            firmshare.setValue(context[1]);
            getPairValueBO().update(firmshare.getUuid(), firmshare);
        }

        addProperty(reference, "unified.context.domain", context[0]);
        addProperty(reference, "unified.context.firmshare", context[1]);
    }
}
