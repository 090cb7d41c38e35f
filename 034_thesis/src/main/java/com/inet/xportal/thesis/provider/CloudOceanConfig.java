/*
 * Registers a singleton configuration under the CloudOceanConfig context. It is built from the
 * CloudPairValue pair-value store with the name cloud-ocean-config and the file
 * cloud-ocean.properties. NoSQLOceanProvider receives it by that context.
 */
package com.inet.xportal.thesis.provider;

import com.inet.xportal.nosql.web.bo.AbstractPairValueBO;
import com.inet.xportal.nosql.web.provider.CloudConfigAbstraction;
import com.inet.xportal.web.context.ApplicationContext;
import com.inet.xportal.web.context.ContentContext;

import javax.enterprise.inject.Default;
import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

@ApplicationContext(context = "CloudOceanConfig")
@Named("CloudOceanConfig")
@Default
@Singleton
public class CloudOceanConfig extends CloudConfigAbstraction {

    @Inject
    public CloudOceanConfig(@ContentContext(context = "CloudPairValue") AbstractPairValueBO abstractPairValueBO){
        super(abstractPairValueBO, "cloud-ocean-config", "cloud-ocean.properties");
    }

}
