/*
 * Reads the Zalo messaging settings from the cloud pair-value store under its own reference key,
 * with zalo-configure.properties passed to the base class. These settings are the official account
 * id, the secret and the image path. Each getter returns an empty string when its key is unset.
 */
package com.inet.xportal.module.web.provider;

import com.inet.xportal.nosql.web.bo.AbstractPairValueBO;
import com.inet.xportal.nosql.web.provider.CloudConfigAbstraction;
import com.inet.xportal.web.context.ApplicationContext;
import com.inet.xportal.web.context.ContentContext;

import javax.enterprise.inject.Default;
import javax.inject.Inject;
import javax.inject.Named;

@ApplicationContext(context = "ZaloMessageConfig")
@Default
@Named(value = "ZaloMessageConfig")
public class ZaloMessageConfig extends CloudConfigAbstraction {

    @Inject
    protected ZaloMessageConfig(@ContentContext(context = "CloudPairValue") final AbstractPairValueBO propertyBO) {
        super(propertyBO, "cloud-zalo-config", "zalo-configure.properties");
    }

    public String getOaId() {
        return this.getProperty("zalo.oaId", "");
    }

    public String getSecrect() {
        return this.getProperty("zalo.secrect", "");
    }

    public String getImagePath() {
        return this.getProperty("zalo.imagePath", "");
    }

}
