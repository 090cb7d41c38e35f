/*
 * Describes a package: descriptive strings, a creation time, a system flag, two string lists and
 * three JSON objects. Accessors store and return references directly; nothing is copied, validated
 * or derived. A caller that changes a list or JSON object obtained from a getter therefore changes
 * this package too.
 */
package com.inet.xportal.sphere.model;

import java.util.ArrayList;
import java.util.List;
import net.sf.json.JSONObject;

public class CMSPackage {

    private String uuid;
    private String name;
    private String type;
    private String brief;
    private String version;
    private String publisher;
    private String creator;
    private String status;
    private String treenav;
    private String picture;
    /**
     * index, indexID and homeIndex are three independent strings. None is computed from another
     * here, so updating one leaves the others as they were.
     */
    private String index;
    private String indexID;
    private String homeIndex;
    /**
     * createdTime defaults to 0; unlike some other models, it is not stamped at construction.
     */
    private long createdTime;
    /**
     * systemWidget defaults to false until setSystemWidget is called.
     */
    private boolean systemWidget;
    /**
     * areas and pluginTypes start as empty lists. They can be iterated without a null check unless
     * a setter has stored null.
     */
    private List<String> areas = new ArrayList<String>();
    private List<String> pluginTypes = new ArrayList<String>();
    /**
     * The three JSON objects start null, unlike the lists, so readers must check for null before
     * looking up keys in them.
     */
    private JSONObject pluginKeys;
    private JSONObject pluginModels;
    private JSONObject keyTypes;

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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getPublisher() {
        return publisher;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTreenav() {
        return treenav;
    }

    public void setTreenav(String treenav) {
        this.treenav = treenav;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public String getIndexID() {
        return indexID;
    }

    public void setIndexID(String indexID) {
        this.indexID = indexID;
    }

    public String getHomeIndex() {
        return homeIndex;
    }

    public void setHomeIndex(String homeIndex) {
        this.homeIndex = homeIndex;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    public boolean isSystemWidget() {
        return systemWidget;
    }

    public void setSystemWidget(boolean systemWidget) {
        this.systemWidget = systemWidget;
    }

    public List<String> getAreas() {
        return areas;
    }

    public void setAreas(List<String> areas) {
        this.areas = areas;
    }

    public List<String> getPluginTypes() {
        return pluginTypes;
    }

    public void setPluginTypes(List<String> pluginTypes) {
        this.pluginTypes = pluginTypes;
    }

    /**
     * Returns the held JSONObject itself, so putting or removing keys through it alters this
     * package.
     */
    public JSONObject getPluginKeys() {
        return pluginKeys;
    }

    public void setPluginKeys(JSONObject pluginKeys) {
        this.pluginKeys = pluginKeys;
    }

    public JSONObject getPluginModels() {
        return pluginModels;
    }

    public void setPluginModels(JSONObject pluginModels) {
        this.pluginModels = pluginModels;
    }

    public JSONObject getKeyTypes() {
        return keyTypes;
    }

    public void setKeyTypes(JSONObject keyTypes) {
        this.keyTypes = keyTypes;
    }
}
