package com.inet.xportal.expressway.model;

/**
 * The group a department belongs to.
 */
public class DeptGroup {

    private String group;

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }
}
