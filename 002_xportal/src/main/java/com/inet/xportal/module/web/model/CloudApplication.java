/*
 * Describes one marketplace application as a plain mutable bean: scalar fields start null, 0 or
 * false, while libs, modules and photos start as empty ArrayLists so they can be iterated or
 * appended to before anything is set. Getters return each field as stored and setters replace it
 * without checks or copying, so no order of calls matters.
 */
package com.inet.xportal.module.web.model;

import com.inet.xportal.nosql.web.data.FileDTO;
import java.util.ArrayList;
import java.util.List;

/**
 * A cloud application of the marketplace: its libraries, modules, photos, price policy and limits.
 */
public class CloudApplication {

    private String uuid;
    private String name;
    private String description;
    private String group;
    private String version;
    private String templateID;
    private String policyID;
    private String attribute;
    private String method;
    private String dbmsType;
    private String pubappname;
    /**
     * A float keeps about seven significant digits, so prices are not held exactly in general;
     * 0.1, for instance, is stored as the nearest float.
     */
    private float price;
    /**
     * Stays 0 until set; the bean attaches no limit check to it.
     */
    private long quota;
    /**
     * Defaults to 0; no range is enforced here, so zero or negative values are accepted as given.
     */
    private int thread;
    /**
     * Defaults to false, so the flag stays off until setMarketplace(true) is called.
     */
    private boolean marketplace;
    /**
     * These three lists are created per instance, so two beans share a list only if a setter
     * passes the same one to both.
     */
    private List<String> libs = new ArrayList<String>();
    private List<String> modules = new ArrayList<String>();
    private List<FileDTO> photos = new ArrayList<FileDTO>();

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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getTemplateID() {
        return templateID;
    }

    public void setTemplateID(String templateID) {
        this.templateID = templateID;
    }

    public String getPolicyID() {
        return policyID;
    }

    public void setPolicyID(String policyID) {
        this.policyID = policyID;
    }

    public String getAttribute() {
        return attribute;
    }

    public void setAttribute(String attribute) {
        this.attribute = attribute;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public long getQuota() {
        return quota;
    }

    public void setQuota(long quota) {
        this.quota = quota;
    }

    public int getThread() {
        return thread;
    }

    public void setThread(int thread) {
        this.thread = thread;
    }

    public boolean isMarketplace() {
        return marketplace;
    }

    public void setMarketplace(boolean marketplace) {
        this.marketplace = marketplace;
    }

    public List<String> getLibs() {
        return libs;
    }

    /**
     * Passing null here replaces the empty default, after which getLibs returns null; the same
     * holds for setModules and setPhotos.
     */
    public void setLibs(List<String> libs) {
        this.libs = libs;
    }

    public List<String> getModules() {
        return modules;
    }

    public void setModules(List<String> modules) {
        this.modules = modules;
    }

    public List<FileDTO> getPhotos() {
        return photos;
    }

    public void setPhotos(List<FileDTO> photos) {
        this.photos = photos;
    }

    public String getDbmsType() {
        return dbmsType;
    }

    public void setDbmsType(String dbmsType) {
        this.dbmsType = dbmsType;
    }

    public String getPubappname() {
        return pubappname;
    }

    public void setPubappname(String pubappname) {
        this.pubappname = pubappname;
    }
}
