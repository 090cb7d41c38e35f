/*
 * Bean for a registered firm: contact fields, credentials, timestamps, an activation flag and its
 * endpoint list, each stored unchecked through a getter and setter. Strings start null, the two
 * longs 0, activated false, and endpoints an empty list.
 */
package com.inet.xportal.camel.model;

import com.inet.xportal.camel.data.EndpointConstract;

import java.util.ArrayList;
import java.util.List;

public class FirmRegister {

    private String uuid;
    private String organId;
    private String organizationInCharge;
    private String organName;
    private String organAdd;
    private String email;
    private String telephone;
    private String fax;
    private String website;
    /**
     * apiKey and secret are plain fields returned as stored; each EndpointConstract in endpoints
     * carries its own key and secret as well.
     */
    private String apiKey;
    private String secret;
    /**
     * created and lastUpdate are set only by callers; no other setter here touches lastUpdate.
     */
    private long created;
    private long lastUpdate;
    /**
     * Defaults to false, so a newly built register is inactive until setActivated(true).
     */
    private boolean activated;
    /**
     * Starts as an empty ArrayList so endpoints can be added through the getter without a null
     * check.
     */
    private List<EndpointConstract> endpoints = new ArrayList<EndpointConstract>();

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getOrganId() {
        return organId;
    }

    public void setOrganId(String organId) {
        this.organId = organId;
    }

    public String getOrganizationInCharge() {
        return organizationInCharge;
    }

    public void setOrganizationInCharge(String organizationInCharge) {
        this.organizationInCharge = organizationInCharge;
    }

    public String getOrganName() {
        return organName;
    }

    public void setOrganName(String organName) {
        this.organName = organName;
    }

    public String getOrganAdd() {
        return organAdd;
    }

    public void setOrganAdd(String organAdd) {
        this.organAdd = organAdd;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getFax() {
        return fax;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getApiKey() {
        return apiKey;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public long getCreated() {
        return created;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public long getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public boolean isActivated() {
        return activated;
    }

    public void setActivated(boolean activated) {
        this.activated = activated;
    }

    /**
     * Returns the live list, not a copy; adding to it changes this register.
     */
    public List<EndpointConstract> getEndpoints() {
        return endpoints;
    }

    /**
     * Stores the given list itself; null replaces the empty default.
     */
    public void setEndpoints(List<EndpointConstract> endpoints) {
        this.endpoints = endpoints;
    }
}
