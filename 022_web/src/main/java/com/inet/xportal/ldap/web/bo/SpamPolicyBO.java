package com.inet.xportal.ldap.web.bo;

import com.inet.xportal.ldap.web.model.SpamPolicy;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * Stores spam policy records in the "email-spam-policy" collection of the CloudMngm content
 * context, relying on the generic MagicContentBO operations with no queries of its own; init, the
 * BeanInitiateInvoke hook, indexes subject and the reportDate and applied pair.
 */
@Named(value = "SpamPolicyBO")
public class SpamPolicyBO extends MagicContentBO<SpamPolicy> implements BeanInitiateInvoke {

    @Inject
    protected SpamPolicyBO(@ContentContext(context = "CloudMngm") MagicContentBF bizFactory) {
        super(bizFactory, "email-spam-policy");
    }

    public void init() {
        ensureIndex("subject");
        ensureIndex("reportDate,applied");
    }

    @Override
    protected Class<SpamPolicy> getClassConvetor() {
        return SpamPolicy.class;
    }

}
