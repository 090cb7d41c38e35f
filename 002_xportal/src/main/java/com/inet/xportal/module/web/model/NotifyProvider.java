/*
 * Mutable bean describing one provider: a name, a currency code, a float price and two Class<?>
 * references.
 */
package com.inet.xportal.module.web.model;

/**
 * A notification (SMS) provider: the bean sending through it, its SMS class and the price of a message.
 */
public class NotifyProvider {

    private String uuid;
    private String name;
    private String currencyCode;
    /**
     * Primitive float, so an unset price reads 0.0; as a binary float it cannot hold every decimal
     * amount exactly, e.g. 0.1 is stored as an approximation.
     */
    private float price;
    /**
     * Holds Class objects rather than instances; the wildcard type accepts any class, so nothing
     * here checks that the class suits the use a caller makes of it.
     */
    private Class<?> beanClass;
    private Class<?> smsClass;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public Class<?> getBeanClass() {
        return beanClass;
    }

    public void setBeanClass(Class<?> beanClass) {
        this.beanClass = beanClass;
    }

    public Class<?> getSmsClass() {
        return smsClass;
    }

    public void setSmsClass(Class<?> smsClass) {
        this.smsClass = smsClass;
    }

}
