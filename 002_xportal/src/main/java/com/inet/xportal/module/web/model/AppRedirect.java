/*
 * Mutable bean describing one application entry: identity, display text, flags, host and context
 * strings, plus lists of converge entries, ExposeMethod entries and modules. Equality and hashing
 * use only appname, cloudDomain and organId. Two entries that differ in uuid, status or any list
 * therefore count as the same in sets and as map keys.
 */
package com.inet.xportal.module.web.model;

import com.inet.xportal.web.data.ExposeMethod;

import java.util.ArrayList;
import java.util.List;

/**
 * Containing the information of cloud web applications.
 */
public class AppRedirect {

    /**
     * uuid takes no part in equals or hashCode, so it does not tell entries apart.
     */
    private String uuid;
    private String appname;
    private String widget;
    private String description;
    private String icon;

    /**
     * The three flags start false and broadcast starts as an empty string rather than null, so
     * readers can use them before any setter runs.
     */
    private boolean community = false;
    private boolean embedded = false;
    private boolean master = false;
    private String broadcast = "";

    /**
     * These host and context strings default to null. Of them, only organId and cloudDomain take
     * part in equality.
     */
    private String index;
    private String domain;
    private String organId;
    private String uriPrefix;
    private String firmContext;
    private String cloudDomain;

    /**
     * Each list starts as an empty ArrayList. Its setter stores whatever list it is given, null
     * included, and the getter returns that same list, so adding to it changes this object.
     */
    private List<String> converge = new ArrayList<String>();

    private List<ExposeMethod> exposes = new ArrayList<ExposeMethod>();

    private String status;
    private List<String> modules = new ArrayList<String>();

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getAppname() {
        return appname;
    }

    public void setAppname(String appname) {
        this.appname = appname;
    }

    public String getWidget() {
        return widget;
    }

    public void setWidget(String widget) {
        this.widget = widget;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getIcon() {
        return icon;
    }
    
    public void setIcon(String icon) {
        this.icon = icon;
    }

    public boolean isCommunity() {
        return community;
    }

    public void setCommunity(boolean community) {
        this.community = community;
    }

    public boolean isEmbedded() {
        return embedded;
    }

    public void setEmbedded(boolean embedded) {
        this.embedded = embedded;
    }

    public boolean isMaster() {
        return master;
    }

    public void setMaster(boolean master) {
        this.master = master;
    }

    public String getBroadcast() {
        return broadcast;
    }

    public void setBroadcast(String broadcast) {
        this.broadcast = broadcast;
    }

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public String getOrganId() {
        return organId;
    }

    public void setOrganId(String organId) {
        this.organId = organId;
    }

    public String getUriPrefix() {
        return uriPrefix;
    }

    public void setUriPrefix(String uriPrefix) {
        this.uriPrefix = uriPrefix;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getFirmContext() {
        return firmContext;
    }

    public void setFirmContext(String firmContext) {
        this.firmContext = firmContext;
    }

    public String getCloudDomain() {
        return cloudDomain;
    }

    public void setCloudDomain(String cloudDomain) {
        this.cloudDomain = cloudDomain;
    }

    public List<ExposeMethod> getExposes() {
        return exposes;
    }

    public void setExposes(List<ExposeMethod> exposes) {
        this.exposes = exposes;
    }

    public List<String> getConverge() {
        return converge;
    }

    public void setConverge(List<String> converge) {
        this.converge = converge;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public List<String> getModules() {
        return modules;
    }

    public void setModules(List<String> modules) {
        this.modules = modules;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Comparing with getClass rather than instanceof means an instance of a subclass never
        // equals a plain AppRedirect, which keeps equals symmetric.
        if (getClass() != obj.getClass()) {
            return false;
        }
        AppRedirect other = (AppRedirect) obj;
        // Each of the three fields is compared null-safely: null matches only null, and otherwise
        // String.equals decides.
        if (appname == null) {
            if (other.appname != null) {
                return false;
            }
        } else if (!appname.equals(other.appname)) {
            return false;
        }
        if (cloudDomain == null) {
            if (other.cloudDomain != null) {
                return false;
            }
        } else if (!cloudDomain.equals(other.cloudDomain)) {
            return false;
        }
        if (organId == null) {
            if (other.organId != null) {
                return false;
            }
        } else if (!organId.equals(other.organId)) {
            return false;
        }
        // Reached only when all three fields match, whatever the other fields hold.
        return true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // Folds in the same three fields as equals, so equal objects hash alike. With all three
        // null the result is 31*(31*(31*1+0)+0)+0 = 29791.
        final int prime = 31;
        int result = 1;
        // Changing appname, cloudDomain or organId after adding the object to a HashSet or HashMap
        // leaves it under its old hash, where lookups no longer find it.
        result = prime * result + ((appname == null) ? 0 : appname.hashCode());
        result = prime * result + ((cloudDomain == null) ? 0 : cloudDomain.hashCode());
        result = prime * result + ((organId == null) ? 0 : organId.hashCode());
        return result;
    }

}
