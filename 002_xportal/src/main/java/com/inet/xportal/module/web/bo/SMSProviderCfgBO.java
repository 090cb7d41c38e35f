/*
 * Stores SMS provider configurations in the "cloudms-notify-firm" collection of the CloudMngm
 * store. add looks up the providerID/account pair first and returns the existing uuid instead of
 * storing a second configuration for it. query builds an optional filtered and paged listing, the
 * other lookups go by owner or by that pair, and init indexes the queried fields.
 */
package com.inet.xportal.module.web.bo;

import com.inet.xportal.module.web.model.SMSProviderCfg;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.business.BaseDBStore;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

@Named("SMSProviderCfgBO")
public class SMSProviderCfgBO extends MagicContentBO<SMSProviderCfg> implements BeanInitiateInvoke {

    @Inject
    public SMSProviderCfgBO(@ContentContext(context = "CloudMngm") MagicContentBF bf) {
        super(bf, "cloudms-notify-firm");
    }

    @Override
    public String add(SMSProviderCfg model) throws WebOSBOException {
        // Makes add idempotent per providerID/account pair: the same pair added twice yields the
        // first record's uuid.
        SMSProviderCfg provider = loadByCode(model.getProviderID(), model.getAccount());
        if (provider != null) {
            return provider.getUuid();
        }
        return super.add(model);
    }

    public SearchDTO<SMSProviderCfg> query(String key, boolean full, int offset, int limit) throws WebOSBOException {
        Query query = new QueryImpl();
        // The full flag decides whether a field selection over ownerId, providerID and account is
        // applied to the listing.
        if (!full) {
            query.retrievedFields(true, new String[]{"ownerId",
                "providerID",
                "account"
            });
        }
        // An empty or null key means no providerID filter, so every configuration is listed.
        if (StringUtils.hasLength(key)) {
            query.field("providerID").equal(key);
        }
        // A negative offset or limit leaves that bound unset; query(null, true, -1, -1) returns
        // every configuration with all fields.
        if (offset >= 0) {
            query.offset(offset);
        }
        if (limit >= 0) {
            query.limit(limit);
        }
        return super.query((QueryImpl) query);
    }

    public SMSProviderCfg loadByCode(String providerID, String account) throws WebOSBOException {
        return super.load(new QueryImpl().field("providerID").equal(providerID).field("account").equal(account));
    }

    public SearchDTO<SMSProviderCfg> queryByOwner(String ownerId) throws WebOSBOException {
        return super.query((QueryImpl) new QueryImpl().field("ownerId").equal(ownerId).retrievedFields(false, new String[]{"code"}));
    }

    public SMSProviderCfg loadByOwner(String ownerId, String id) throws WebOSBOException {
        // The id is converted by BaseDBStore.getId to match _id, and the ownerId filter means a
        // valid id owned by someone else gives null.
        return super.load(new QueryImpl().field("ownerId").equal(ownerId).field("_id").equal(BaseDBStore.getId(id)));
    }

    @Override
    public void init() {
        ensureIndex("ownerId");
        ensureIndex("providerID");
        ensureIndex("providerID,account");
    }

    @Override
    protected Class<SMSProviderCfg> getClassConvetor() {
        return SMSProviderCfg.class;
    }

}
