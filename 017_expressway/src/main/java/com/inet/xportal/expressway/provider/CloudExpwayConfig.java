/*
 * Reads and writes expressway settings through the shared cloud configuration base class,
 * registered as a named singleton. Getters look up a key and fall back to a built-in default, and
 * the add methods write under the same group name that the constructor registers. Both URL methods
 * read one key, and expwayService appends a REST suffix to it.
 */
package com.inet.xportal.expressway.provider;

import com.inet.xportal.nosql.web.bo.AbstractPairValueBO;
import com.inet.xportal.nosql.web.provider.CloudConfigAbstraction;
import com.inet.xportal.web.context.ApplicationContext;
import com.inet.xportal.web.context.ContentContext;

import javax.enterprise.inject.Default;
import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

/**
 * A Configuration implement for webapp context
 */
@ApplicationContext(context = "ExpwayConfig")
@Default
@Named("CloudExpwayConfig")
@Singleton
public class CloudExpwayConfig extends CloudConfigAbstraction {

    @Inject
    public CloudExpwayConfig(@ContentContext(context = "CloudPairValue") AbstractPairValueBO abstractBusinessObject) {
        // The first string is the group name that addApiKey and addSecret reuse; the second names
        // the properties file passed to the base class.
        super(abstractBusinessObject, "cloud-expressway-config", "cloud-expressway.properties");
    }

    public String getApiKey() {
        return this.getProperty("expressway.apikey", "");
    }

    public void addApiKey(String apikey) {
        updateProperty("cloud-expressway-config", "expressway.apikey", apikey);
    }

    public String getSecret() {
        return this.getProperty("expressway.secret", "");
    }

    public void addSecret(String secret) {
        updateProperty("cloud-expressway-config", "expressway.secret", secret);
    }

    public String expwayService() {
        return (this.getProperty("expway.service.url", "http://app-service.example/app")) + "/restapi";
    }

    public String expwayPath() {
        return this.getProperty("expway.service.url", "http://app-service.example/app");
    }
}
