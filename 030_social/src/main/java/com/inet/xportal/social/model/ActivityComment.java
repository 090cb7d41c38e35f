/*
 * Comment record on an activity stream. On top of SocialBase it holds the parent activity ID, a
 * reply target ID and a policy-inheritance flag.
 */
package com.inet.xportal.social.model;

import com.inet.xportal.social.data.SocialBase;

public class ActivityComment extends SocialBase {

    private String activityID;

    private String replyID;

    /**
     * New comments start with this flag off until setPolicyInherit is called.
     */
    private boolean policyInherit = false;

    public String getActivityID() {
        return activityID;
    }

    public void setActivityID(String activityID) {
        this.activityID = activityID;
    }

    public String getReplyID() {
        return replyID;
    }

    public void setReplyID(String replyID) {
        this.replyID = replyID;
    }

    public boolean isPolicyInherit() {
        return policyInherit;
    }

    public void setPolicyInherit(boolean policyInherit) {
        this.policyInherit = policyInherit;
    }
}
