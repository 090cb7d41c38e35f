/*
 * Keeps reset-password protection records in the "icloudplatform-resetpass" collection of the
 * CloudMngm store, grouped by a secured value. resetMatched checks a secured/code pair,
 * userAccepted1 replaces every record of a secured value with one record per domain, and init
 * indexes the fields those queries use.
 */
package com.inet.xportal.module.web.bo;

import com.inet.xportal.module.web.model.ResetPassProtect;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.util.Collection;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;

@Named("ResetPassProtectBO")
public class ResetPassProtectBO extends MagicContentBO<ResetPassProtect> implements BeanInitiateInvoke {

    @Inject
    protected ResetPassProtectBO(@ContentContext(context = "CloudMngm") MagicContentBF bf) {
        super(bf, "icloudplatform-resetpass");
    }

    /**
     * Uses count rather than load, so any number of matching records above zero gives true.
     */
    public boolean resetMatched(String secured, String code) {
        return super.count(new QueryImpl().field("secured").equal(secured)
        		.field("code").equal(code)) > 0;
    }

    public void userAccepted1(String secured, Collection<String> domains) {
        // Clearing the old records first makes the stored set equal the given domains; a null or
        // empty collection leaves the secured value with no records, and a domain listed twice is
        // stored twice.
        super.remove(new QueryImpl().field("secured").equal(secured));
        if (!CollectionUtils.isEmpty(domains)) {
            for (String domain : domains) {
                ResetPassProtect domainProtect = new ResetPassProtect();
                domainProtect.setFirmPrefix(domain);
                domainProtect.setSecured(secured);
                super.add(domainProtect);
            }
        }
    }

    @Override
    protected Class<ResetPassProtect> getClassConvetor() {
        return ResetPassProtect.class;
    }

    @Override
    public void init() {
        ensureIndex("secured");
        ensureIndex("firmPrefix,secured");
        ensureIndex("secured,code");
    }

}
