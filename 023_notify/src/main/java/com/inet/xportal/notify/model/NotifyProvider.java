package com.inet.xportal.notify.model;

/**
 * A notification provider, identified by name and brand; beanClazz names the MessageProvider bean that sends for it,
 * price is its rate per message unit (0 = free) and code its stored (3DES-encrypted) password.
 */
public class NotifyProvider {

    private String uuid;
    private String name;
    private String brand;
    private String brief;
    private String beanClazz;
    private String account;
    private String code;
    private float price;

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

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public String getBeanClazz() {
        return beanClazz;
    }

    public void setBeanClazz(String beanClazz) {
        this.beanClazz = beanClazz;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }
}
