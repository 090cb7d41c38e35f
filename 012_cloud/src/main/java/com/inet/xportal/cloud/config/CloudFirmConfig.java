/*
 * Exposes a singleton config bean named CloudFirmConfig whose behaviour comes entirely from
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
@Named("CloudFirmConfig")
@ApplicationContext(context = "CloudFirmConfig")
public class CloudFirmConfig extends CloudConfigAbstraction {

    @Inject
    public CloudFirmConfig( @ContentContext(context = "CloudPairValue")final AbstractPairValueBO b) {
        // Changing either string makes the bean read a different stored key or properties file.
        super(b,"cloud-firmdata-config","cloud-firmdata.properties");
    }



}
