/*
 * Exposes the social server address from cloud configuration: a singleton named CloudSocialConfig
 * hands an injected pair-value store and two fixed names to its base class, and getSocialServer
 * reads one key through it.
 */
package com.inet.xportal.social.provider;

import com.inet.xportal.nosql.web.bo.AbstractPairValueBO;
import com.inet.xportal.nosql.web.provider.CloudConfigAbstraction;
import com.inet.xportal.web.context.ApplicationContext;
import com.inet.xportal.web.context.ContentContext;

import javax.enterprise.inject.Default;
import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

@ApplicationContext(context = "CloudSocialConfig")
@Named("CloudSocialConfig")
@Default
@Singleton
public class CloudSocialConfig extends CloudConfigAbstraction {

    @Inject
    public CloudSocialConfig(@ContentContext(context = "CloudPairValue") AbstractPairValueBO pairvalueBO) {
        super(pairvalueBO, "cloud-social-config", "cloud-social.properties");
    }

    public String getSocialServer() {
        // The empty string is the fallback handed to the lookup, so callers should test length
        // rather than null.
        return getProperty("social.server.url", "");
    }
}
