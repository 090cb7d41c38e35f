/*
 * Mutable bean describing a package by id and name, a count and a flag, two policy strings, two
 * config strings and a list of service names. The non-string fields start with defaults, so a new
 * instance has usable values before every setter is called.
 */
package com.inet.xportal.module.web.model;

import java.util.ArrayList;
import java.util.List;

public class PackageTemplate {

    private String uuid;
    private String name;
    /**
     * Starts at 1 rather than 0, and nothing here keeps it positive.
     */
    private int serviceLBS = 1;
    private boolean serviceCLS = false;
    private String appPolicy;
    private String dbPolicy;
    /**
     * Starts as an empty list, so getServices returns null only after setServices has been given
     * null.
     */
    private List<String> services = new ArrayList<>();
    private String sqldbcfg;
    private String nosqlcfg;
    /**
     * The defaults are 3 here and 10 for limitedSize; this class gives no unit for either.
     */
    private int paymentTerm = 3;
    private int limitedSize = 10;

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

    public int getServiceLBS() {
        return serviceLBS;
    }

    public void setServiceLBS(int serviceLBS) {
        this.serviceLBS = serviceLBS;
    }

    public boolean isServiceCLS() {
        return serviceCLS;
    }

    public void setServiceCLS(boolean serviceCLS) {
        this.serviceCLS = serviceCLS;
    }

    public String getAppPolicy() {
        return appPolicy;
    }

    public void setAppPolicy(String appPolicy) {
        this.appPolicy = appPolicy;
    }

    public String getDbPolicy() {
        return dbPolicy;
    }

    public void setDbPolicy(String dbPolicy) {
        this.dbPolicy = dbPolicy;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller that adds or removes names changes
     * this template.
     */
    public List<String> getServices() {
        return services;
    }

    /**
     * Keeps the caller's list object, so later changes the caller makes to that list show through
     * here.
     */
    public void setServices(List<String> services) {
        this.services = services;
    }

    public String getSqldbcfg() {
        return sqldbcfg;
    }

    public void setSqldbcfg(String sqldbcfg) {
        this.sqldbcfg = sqldbcfg;
    }

    public String getNosqlcfg() {
        return nosqlcfg;
    }

    public void setNosqlcfg(String nosqlcfg) {
        this.nosqlcfg = nosqlcfg;
    }

    public int getPaymentTerm() {
        return paymentTerm;
    }

    public void setPaymentTerm(int paymentTerm) {
        this.paymentTerm = paymentTerm;
    }

    public int getLimitedSize() {
        return limitedSize;
    }

    public void setLimitedSize(int limitedSize) {
        this.limitedSize = limitedSize;
    }

}
