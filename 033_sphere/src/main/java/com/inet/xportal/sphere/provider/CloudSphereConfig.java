/*
 * Singleton configuration provider registered under the name CloudSphereConfig. It passes its
 * injected pair-value business object, the key "cloud-sphere-config" and the file name
 * "cloud-sphere.properties" to the CloudConfigAbstraction constructor, and adds no behaviour of
 * its own.
 */
package com.inet.xportal.sphere.provider;

import com.inet.xportal.nosql.web.bo.AbstractPairValueBO;
import com.inet.xportal.nosql.web.provider.CloudConfigAbstraction;
import com.inet.xportal.web.context.ApplicationContext;
import com.inet.xportal.web.context.ContentContext;

import javax.enterprise.inject.Default;
import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

@ApplicationContext(context = "CloudSphereConfig")
@Named("CloudSphereConfig")
@Default
@Singleton
public class CloudSphereConfig extends CloudConfigAbstraction {

    @Inject
    protected CloudSphereConfig(@ContentContext(context = "CloudPairValue") AbstractPairValueBO paireValue)  {
        super(paireValue, "cloud-sphere-config", "cloud-sphere.properties");
    }

}
