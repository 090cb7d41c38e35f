/*
 * Exposes a singleton config bean named CloudApiKeyConfig whose behaviour comes entirely from
 * CloudConfigAbstraction, fed with the CloudPairValue store.
 */
package com.inet.xportal.cloud.config;

import com.inet.xportal.nosql.web.bo.AbstractPairValueBO;
import com.inet.xportal.nosql.web.provider.CloudConfigAbstraction;
import com.inet.xportal.web.context.ApplicationContext;
import com.inet.xportal.web.context.ContentContext;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

@Singleton
@Named("CloudApiKeyConfig")
@ApplicationContext(context = "CloudApiKeyConfig")
public class CloudApiKeyConfig extends CloudConfigAbstraction {

    @Inject
    public CloudApiKeyConfig( @ContentContext(context = "CloudPairValue")final AbstractPairValueBO b) {
        // Changing either string makes the bean read a different stored key or properties file.
        super(b,"cloud-apikey-config","cloud-apikey.properties");
    }




}
