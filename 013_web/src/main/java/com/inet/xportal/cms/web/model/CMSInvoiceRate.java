/*
 * Mutable bean for one fee entry; accessors read or replace fields directly, and no arithmetic
 * here combines price, rate and the language rates.
 */
package com.inet.xportal.cms.web.model;

import java.util.HashMap;
import java.util.Map;

/**
 * A fee table entry: the price, its rate and the extra rate of each language.
 */
public class CMSInvoiceRate {
    private String uuid;
    private String firm;
    private float price;
    private float rate;
    /**
     * Starts as an empty HashMap keyed by language; get returns null for a language with no entry,
     * and the getter hands out this same map, so puts through it change the entry.
     */
    private Map<String, Float> languages = new HashMap<String, Float>();

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getFirm() {
        return firm;
    }

    public void setFirm(String firm) {
        this.firm = firm;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public float getRate() {
        return rate;
    }

    public void setRate(float rate) {
        this.rate = rate;
    }

    public Map<String, Float> getLanguages() {
        return languages;
    }

    public void setLanguages(Map<String, Float> languages) {
        this.languages = languages;
    }
}
