/*
 * Supplies the browser-side push settings as the global variable unifiedpush. The values come from
 * stored cloud properties, or, in socket mode, from this server's own URLs. The built object is
 * cached in the HTTP session, so the server URLs are computed once per session. The property load
 * and update methods keep the stored pair values and the in-memory property map in step.
 */
package com.inet.xportal.module.web.provider;

import com.inet.xportal.cloud.bo.CloudServiceConfigBO;
import com.inet.xportal.nosql.web.bo.AbstractPairValueBO;
import com.inet.xportal.nosql.web.model.PairValueModel;
import com.inet.xportal.nosql.web.provider.CloudConfigAbstraction;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalGlobalVariable;
import com.inet.xportal.web.context.ApplicationContext;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.interfaces.BeanGlobalVariable;
import com.inet.xportal.web.util.PageUtil;

import javax.enterprise.inject.Default;
import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import net.sf.json.JSONObject;

import org.apache.shiro.util.StringUtils;

@ApplicationContext(context = "UnifiedPushConfig")
@Default
@Singleton
@Named(value = "UnifiedPushConfig")
@XPortalGlobalVariable(name = "unifiedpush")
public class UnifiedPushConfig extends CloudConfigAbstraction implements BeanGlobalVariable {

    /**
     * Binds to the cloud pair-value store, passing the reference key and the properties file name
     * to the base class.
     */
    @Inject
    protected UnifiedPushConfig(@ContentContext(context = "CloudPairValue") AbstractPairValueBO propertyBO) {
        super(propertyBO, "cloud-unifiedpush-config", "cloud-unifiedpush.properties");
    }

    /**
     * Returns the session copy when it is present and not empty. A null action skips the session,
     * so the object is rebuilt on every call.
     */
    @Override
    public Object variable(final AbstractBaseAction action) {
        JSONObject jsonAvatar = null;
        if (null != action) {
            jsonAvatar = (JSONObject) action.getHttpServletRequest()
                    .getSession().getAttribute("__UnifiedPushConfig");
            if (null != jsonAvatar && !jsonAvatar.isEmpty()) {
                return jsonAvatar;
            }
        }
        jsonAvatar = new JSONObject();
        jsonAvatar.put("webchat", this.webchatServer());
        // In socket mode the media server is this server's domain path, otherwise the URL from
        // CloudServiceConfigBO.
        if (ConfigureLoader.INSTANCE.socket()) {
            jsonAvatar.put("mediaserver", WebContext.INSTANCE.cache().getDomainPath());
        } else {
            CloudServiceConfigBO serviceBO = WebContext.INSTANCE.cache().getBean(CloudServiceConfigBO.class);
            jsonAvatar.put("mediaserver", serviceBO.mediaServerUrl());
        }
        jsonAvatar.put("pushserver", this.unifiedPushServer());
        if (ConfigureLoader.INSTANCE.socket()) {
            // Socket mode always sends an empty login path. Otherwise the key is left out when no
            // webchat.login property is set.
            jsonAvatar.put("loginpath", "");
        } else {
            String loginPath = getProperty("webchat.login", "");
            if (StringUtils.hasLength(loginPath)) {
                jsonAvatar.put("loginpath", loginPath);
            }
        }
        if (null != action) {
            // The stored copy is not refreshed by updateProperty, so later changes reach a session
            // only after it ends.
            action.getHttpServletRequest().getSession().setAttribute("__UnifiedPushConfig", jsonAvatar);
        }
        return jsonAvatar;
    }

    /**
     * Full URL of the websocket endpoint under the smartcloud context, built by PageUtil.
     */
    private String getFullDomain() {
        return PageUtil.fullUrl("/smartcloud/websocket", "smartcloud");
    }

    public String webchatServer() {
        if (ConfigureLoader.INSTANCE.socket()) {
            String curDomain = this.getFullDomain();
            if (StringUtils.hasLength(curDomain) && curDomain.length() > 4) {
                return "ws" + curDomain.substring(4);
            }
        }
        // Outside socket mode, or when no usable URL is found, falls back to webchat.server.url
        // and then to the push server URL.
        return getProperty("webchat.server.url", this.unifiedPushServer());
    }

    public String unifiedPushServer() {
        if (ConfigureLoader.INSTANCE.socket()) {
            String curDomain = this.getFullDomain();
            if (StringUtils.hasLength(curDomain) && curDomain.length() > 4) {
                return "ws" + curDomain.substring(4);
            }
        }
        // Outside socket mode, or when no usable URL is found, uses push.server.url or the
        // built-in eventbus address.
        return getProperty("push.server.url", "https://vertx.cloud-service.example/eventbus");
    }

    public PairValueModel loadProperty(final String name) {
        // Looks up a stored property under this config's reference key.
        return this.getPairValueBO().loadByName(reference, name);
    }

    public void updateProperty(final PairValueModel property) {
        // A property with a uuid is updated in place, and one without is tagged with this
        // reference and added as new. Either way the in-memory property map is updated afterwards.
        if (StringUtils.hasLength(property.getUuid())) {
            this.getPairValueBO().update(property.getUuid(), property);
        } else {
            property.setReference(reference);
            this.getPairValueBO().add(property);
        }
        this.addProperty(reference, property.getName(), property.getValue());
    }

}
