package com.inet.xportal.camel.provider;

import com.inet.xportal.nosql.web.bo.AbstractPairValueBO;
import com.inet.xportal.nosql.web.provider.CloudConfigAbstraction;
import com.inet.xportal.web.context.ApplicationContext;
import com.inet.xportal.web.context.ContentContext;

import javax.enterprise.inject.Default;
import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

@Named("CloudCamelConfig")
@ApplicationContext(context = "CamelConfig")
@Singleton
@Default
public class CloudCamelConfig extends CloudConfigAbstraction {
    //current process transfer files
    private int processNo = 0;

    /**
     * @param pairValueBO The pair value BO
     */
    @Inject
    public CloudCamelConfig(@ContentContext(context = "CloudPairValue") final AbstractPairValueBO pairValueBO) {
        super(pairValueBO, "cloud-camel-config", "cloud-camel.properties");
    }

    /**
     * Get API key
     *
     * @return API key
     */
    public String getApiKey() {
        return getProperty("transfer.apikey", "");
    }

    /**
     * Add the Api key
     *
     * @param apikey API key
     */
    public void addApiKey(String apikey) {
        updateProperty("cloud-camel-config", "transfer.apikey", apikey);
    }

    /**
     * Get secret key
     *
     * @return secret key
     */
    public String getSecret() {
        return getProperty("transfer.secret", "");
    }

    /**
     * Enabled security connection
     *
     * @return <code>true</code> if enabled
     */
    public boolean enabledAES() {
        return "true".equalsIgnoreCase(getProperty("camel.transfer.aes", "false"));
    }

    /**
     * Add secrect
     *
     * @param secret secret
     */
    public void addSecret(String secret) {
        updateProperty("cloud-camel-config", "transfer.secret", secret);
    }

    /**
     * Get base camel service URL
     *
     * @return camel service address
     */
    public String camelService() {
        return getProperty("camel.service.url", "http://camel.example/camel") + "/restapi";
    }

    public int deliveryExpired() {
        try {
            return Integer.parseInt(getProperty("delivery.fail.expired", "14"));
        } catch (Throwable e) {
        }
        return 14;
    }

    public void inc() {
        processNo += 1;
    }

    public void dec() {
        if (processNo > 0)
            processNo -= 1;
    }

    public boolean process() {
        try {
            return processNo < Integer.parseInt(getProperty("delivery.max.process", "10"));
        } catch (Throwable e) {
            return processNo < 10;
        }
    }
}
