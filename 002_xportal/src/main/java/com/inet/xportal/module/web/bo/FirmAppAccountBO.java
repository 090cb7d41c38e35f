/*
 * Stores FirmAppAccount records in the "icloudplatform-firm-app-account" collection under the
 * CloudFirm content context. Beyond the base class it only sets up indexes and the type mapping.
 */
package com.inet.xportal.module.web.bo;

import com.inet.xportal.module.web.model.FirmAppAccount;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * The type Firm app account bo.
 */
@Named("FirmAppAccountBO")
public class FirmAppAccountBO extends MagicContentBO<FirmAppAccount> implements BeanInitiateInvoke {
    /**
     * Instantiates a new Firm app account bo.
     *
     * @param bf the bf
     */
    @Inject
    protected FirmAppAccountBO(@ContentContext(context = "CloudFirm") MagicContentBF bf) {
        super(bf, "icloudplatform-firm-app-account");
    }

    @Override
    public void init() {
        // Indexes cover lookups by organization, by user, and by organization combined with app
        // name, user, or both.
        ensureIndex("organId");
        ensureIndex("username");
        ensureIndex("organId,appname");
        ensureIndex("organId,username");
        ensureIndex("organId,appname,username");
    }

    @Override
    protected Class<FirmAppAccount> getClassConvetor() {
        return FirmAppAccount.class;
    }
}
