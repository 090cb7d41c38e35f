/*
 * A mutable bean for one merchant account. Getters hand back the stored values and objects
 * themselves, and setters keep what they receive without checks.
 */
package com.inet.xportal.payment.model;

import java.util.Map;

/**
 * A merchant account of one payment method (see MerchantFactory): its merchant id and key, the gateway
 * environment, its gateway attributes, and whether it is the primary one and has expired.
 */
public class PaymentMethod {

    private String uuid;
    private String method;
    private String merchantId;
    /**
     * merchantKey is held as a plain String and returned unchanged by its getter.
     */
    private String merchantKey;
    private String environment;
    /**
     * The attributes map is stored and returned by reference, so changes a caller makes to it show
     * in this object. It stays null until set.
     */
    private Map<String, Object> attributes;
    /**
     * Primitive booleans, so a new account is neither primary nor expired until a setter says so.
     */
    private boolean primary;
    private boolean expired;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public String getMerchantKey() {
        return merchantKey;
    }

    public void setMerchantKey(String merchantKey) {
        this.merchantKey = merchantKey;
    }

    public String getEnvironment() {
        return environment;
    }

    public void setEnvironment(String environment) {
        this.environment = environment;
    }

    public Map<String, Object> getAttributes() {
        return attributes;
    }

    public void setAttributes(Map<String, Object> attributes) {
        this.attributes = attributes;
    }

    public boolean isPrimary() {
        return primary;
    }

    public void setPrimary(boolean primary) {
        this.primary = primary;
    }

    public boolean isExpired() {
        return expired;
    }

    public void setExpired(boolean expired) {
        this.expired = expired;
    }
}
