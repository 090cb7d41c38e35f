/*
 * Describes one visibility rule attached to social data: a member or group code, a policy kind
 * stored as a PolicyType name, a display label and an inherit flag. Equality looks only at policy
 * and code, so list lookups treat two entries with different labels as the same one; the duplicate
 * checks in policy building rely on that.
 */
package com.inet.xportal.nosql.web.streamact;

import com.inet.xportal.web.util.StreamUtil;

/**
 * Policy privisional
 * 
 *
 */
public class PolicyConstraint {
    private String frcode;

    /**
     * Defaults to COMPANY, kept as the enum name string.
     */
    private String policy = PolicyType.COMPANY.name();

    private String display;

    private boolean inherit = false;

    public String getFrcode() {
        return frcode;
    }

    public void setFrcode(String frcode) {
        this.frcode = frcode;
    }

    public String getPolicy() {
        return policy;
    }

    public void setPolicy(String policy) {
        this.policy = policy;
    }

    public String getDisplay() {
        return display;
    }

    public void setDisplay(String display) {
        this.display = display;
    }

    public boolean isInherit() {
        return inherit;
    }

    public void setInherit(boolean inherit) {
        this.inherit = inherit;
    }

    public PolicyConstraint copy() {
        // Builds a new instance field by field, so changing the copy leaves the original
        // untouched.
        PolicyConstraint ret = new PolicyConstraint();
        ret.setFrcode(frcode);
        ret.setPolicy(policy);
        ret.setDisplay(display);
        ret.setInherit(inherit);
        return ret;
    }

    @Override
    public boolean equals(Object paramObject) {
        PolicyConstraint pc = (PolicyConstraint) paramObject;
        // Display and inherit play no part in the comparison.
        return StreamUtil.strEquals(policy, pc.policy) && StreamUtil.strEquals(frcode, pc.frcode);
    }
}
