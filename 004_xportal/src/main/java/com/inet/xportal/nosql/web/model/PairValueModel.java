/*
 * Bean holding a name and value with a brief, a reference, an int order and a cached flag. Jackson
 * skips unknown JSON properties when binding it. getPairValue copies the identifying fields into a
 * fresh PairValueDTO.
 */
package com.inet.xportal.nosql.web.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.inet.xportal.nosql.web.data.PairValueDTO;

/**
 * A stored name with its value.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class PairValueModel {

    private String uuid;
    private String name;
    private String value;
    private String brief;
    private String reference;
    /**
     * 0 by default; nothing in this class sorts by it.
     */
    private int order;
    private boolean cached;

    public String getUuid() {
        return uuid;
    }

    public void setUuid( String uuid ) {
        this.uuid = uuid;
    }

    public String getName() {
        return name;
    }

    public void setName( String name ) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue( String value ) {
        this.value = value;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief( String brief ) {
        this.brief = brief;
    }

    public String getReference() {
        return reference;
    }

    public void setReference( String reference ) {
        this.reference = reference;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder( int order ) {
        this.order = order;
    }

    public boolean isCached() {
        return cached;
    }

    public void setCached( boolean cached ) {
        this.cached = cached;
    }

    /**
     * @return the name and value as a pair
     */
    public PairValueDTO getPairValue() {
        // A new DTO is built on each call, so changing the returned pair leaves this model's own
        // fields untouched.
        PairValueDTO pair = new PairValueDTO();
        pair.setUuid( uuid );
        pair.setName( name );
        // Only uuid, name and value are copied; brief, reference, order and cached are dropped.
        // For example, a model with order 3 and cached true yields a pair that carries neither
        // value.
        pair.setValue( value );
        return pair;
    }

}
