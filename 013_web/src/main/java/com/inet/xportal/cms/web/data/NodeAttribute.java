package com.inet.xportal.cms.web.data;

/**
 * A user assigned to a workflow node.
 */
public class NodeAttribute {
    private String usercode;

    public String getUsercode() {
        return usercode;
    }

    public void setUsercode(String usercode) {
        this.usercode = usercode;
    }
}
