package com.inet.xportal.nosql.web.message;

import com.inet.xportal.common.profile.BaseUserModel;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.web.event.EventMessage;

/**
 * account created message
 *
 */
public class AccountCreateMessage implements EventMessage {

    private static final long serialVersionUID = 856857029446584365L;

    /**
     * All three values are fixed at construction; the message keeps the references it was given.
     */
    private final BaseUserModel profile;
    private final SiteDataModel site;
    private final String prefix;

    /**
     *
     * @param site site
     * @param profile user
     * @param prefix client context path prefix
     */
    public AccountCreateMessage(SiteDataModel site, BaseUserModel profile, String prefix) {
        // No argument is checked, so any of the three may be null for a receiver.
        this.site = site;
        this.profile = profile;
        this.prefix = prefix;
    }

    /**
     * get User
     *
     * @return the user
     */
    public BaseUserModel getProfile() {
        return profile;
    }

    /**
     * get site
     *
     * @return the site
     */
    public SiteDataModel getSite() {
        return site;
    }

    /**
     * client context path prefix
     *
     * @return the prefix
     */
    public String getPrefix() {
        return prefix;
    }
}
