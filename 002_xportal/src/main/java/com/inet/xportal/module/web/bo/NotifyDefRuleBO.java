/*
 * Stores notification rules in the "cloudms-notify-defrule" store, each identified by appname,
 * code and organId. add reuses an existing rule with the same three values instead of creating a
 * duplicate, and loadByCode does that lookup. init builds a compound index on the same three
 * fields.
 */
package com.inet.xportal.module.web.bo;

import com.inet.xportal.module.web.model.NotifyDefRule;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.persistence.JSONDB;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import javax.inject.Inject;
import javax.inject.Named;

@Named("NotifyDefRuleBO")
public class NotifyDefRuleBO extends MagicContentBO<NotifyDefRule> implements BeanInitiateInvoke {

    @Inject
    protected NotifyDefRuleBO(@ContentContext(context = "CloudMngm") MagicContentBF bf){
        super(bf,"cloudms-notify-defrule");
    }

    /**
     * Calling it twice with the same arguments returns the stored rule both times. Parameters map
     * as namespace to appname, template to code and domain to organId.
     */
    public NotifyDefRule add(String namespace, String domain, String template){
        NotifyDefRule entity = loadByCode(namespace, domain, template);
        if(entity==null){
            entity = new NotifyDefRule();
            entity.setAppname(namespace);
            entity.setCode(template);
            entity.setOrganId(domain);
            entity.setUuid(super.add(entity));
        }
        return entity;
    }

    /**
     * Leaves out code, so every template's rule for the namespace and organization is returned.
     */
    public SearchDTO<NotifyDefRule> query(String namespace, String domain){
        return super.query((QueryImpl<JSONDB>) new QueryImpl<JSONDB>()
                .field("appname").equal(namespace)
                .field("organId").equal(domain));
    }

    public NotifyDefRule loadByCode(String namespace, String domain, String template){
        return super.load((QueryImpl<JSONDB>) new QueryImpl<JSONDB>().field("appname").equal(namespace)
                .field("code").equal(template)
                .field("organId").equal(domain));
    }

    @Override
    public void init() {
        // The field list matches loadByCode's filter, so each lookup made by add can use this
        // index.
        ensureIndex("appname,code,organId");
    }

    @Override
    protected Class<NotifyDefRule> getClassConvetor() {
        return NotifyDefRule.class;
    }
}
