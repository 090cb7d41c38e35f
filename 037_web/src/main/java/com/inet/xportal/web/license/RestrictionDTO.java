package com.inet.xportal.web.license;

import java.io.Serializable;

/**
 * A restriction rule: the RestrictAction bean class and its bean name.
 */
public class RestrictionDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Class<? extends RestrictAction> clazz;
    private String beanName;

    public Class<? extends RestrictAction> getClazz() {
        return clazz;
    }

    /**
     * The class must implement RestrictAction.
     */
    public void setClazz(Class<?> clazz) {
        this.clazz = clazz.asSubclass(RestrictAction.class);
    }

    public String getBeanName() {
        return beanName;
    }

    public void setBeanName(String beanName) {
        this.beanName = beanName;
    }
}
