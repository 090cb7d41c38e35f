/*
 * Describes an application with text fields, an update time and two lists. Every accessor reads or
 * writes its field directly, with no copying or validation. The list getters therefore hand out
 * the live list, and the setters replace the whole list by reference.
 */
package com.inet.xportal.sphere.model;

import com.inet.xportal.module.web.data.DependencyDTO;
import java.util.ArrayList;
import java.util.List;

public class CMSApplication {

    private String uuid;
    private String application;
    private String brief;
    private String treenav;
    private String changed;
    private String status;
    private String creator;
    private String fullname;
    /**
     * update defaults to 0 until setUpdate is called.
     */
    private long update;
    /**
     * modules and dependencies start as empty lists, so a fresh object reports no entries rather
     * than null. setModules and setDependencies can still store null, after which the getters
     * return null.
     */
    private List<String> modules = new ArrayList<String>();
    private List<DependencyDTO> dependencies = new ArrayList<DependencyDTO>();

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getApplication() {
        return application;
    }

    public void setApplication(String application) {
        this.application = application;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public String getTreenav() {
        return treenav;
    }

    public void setTreenav(String treenav) {
        this.treenav = treenav;
    }

    public String getChanged() {
        return changed;
    }

    public void setChanged(String changed) {
        this.changed = changed;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public String getFullname() {
        return fullname;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public long getUpdate() {
        return update;
    }

    public void setUpdate(long update) {
        this.update = update;
    }

    /**
     * Returns the stored list itself, so a caller that adds or removes a module changes this
     * application directly.
     */
    public List<String> getModules() {
        return modules;
    }

    public void setModules(List<String> modules) {
        this.modules = modules;
    }

    public List<DependencyDTO> getDependencies() {
        return dependencies;
    }

    public void setDependencies(List<DependencyDTO> dependencies) {
        this.dependencies = dependencies;
    }
}
