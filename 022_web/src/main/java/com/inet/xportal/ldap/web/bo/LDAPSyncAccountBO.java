/*
 * Keeps one record per LDAP-synchronized account in the "ldap-sync-account" collection, matched by
 * username. synchAccount upserts an account and clears its expired flag, synchMarked sets the flag
 * through an update with an empty query, and expiredRemove deletes records still flagged. Marking
 * before a sync run and removing afterwards therefore drops only accounts not upserted in between.
 * search pages through the records by keyword.
 */
package com.inet.xportal.ldap.web.bo;

import com.inet.xportal.common.profile.BaseUserDTO;
import com.inet.xportal.ldap.web.model.LDAPSyncAccount;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.persistence.JSONDB;
import com.inet.xportal.xdb.query.Criteria;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;
import com.inet.xportal.xdb.query.impl.UpdateImpl;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

/**
 * Sync action from xportal service LDAP: synchronize validate account information
 */
@Named(value = "LDAPSyncAccountBO")
public class LDAPSyncAccountBO extends MagicContentBO<LDAPSyncAccount> implements BeanInitiateInvoke {

    @Inject
    protected LDAPSyncAccountBO(@ContentContext(context = "CloudMngm") MagicContentBF bizFactory) {
        super(bizFactory, "ldap-sync-account");
    }

    /**
     * An empty keyword adds no filter, and a limit or offset of zero or less leaves that bound
     * off, so search(null, 0, 0) returns all records mapped to BaseUserDTO.
     */
    public SearchDTO<BaseUserDTO> search(String keyword, int offset, int limit) {
        Query<JSONDB> query = new QueryImpl<JSONDB>();
        // select keyword
        if (StringUtils.hasLength(keyword)) {
            query.and(query.or(
                    (Criteria) query.criteria("username").like(keyword),
                    (Criteria) query.criteria("fullname").like(keyword)
            ));
        }

        if (limit > 0) {
            query.limit(limit);
        }
        if (offset > 0) {
            query.offset(offset);
        }
        return query((QueryImpl<JSONDB>) query, BaseUserDTO.class);
    }

    public void synchAccount (LDAPSyncAccount account) {
        Query<JSONDB> query = new QueryImpl<JSONDB>().field("username").equal(account.getUsername());
        // Cleared before the save so both the update and the insert branch store expired=false,
        // which keeps this account out of the next expiredRemove.
        account.setExpired(false);
        // When a record is found, its uuid is the target of the update; otherwise a new record is
        // added, so a second call for the same username updates the record the first call added.
        LDAPSyncAccount oAccount = load((QueryImpl<JSONDB>) query);
        if (oAccount != null) {
            super.update(oAccount.getUuid(), account);
        } else {
            super.add(account);
        }
    }

    public void synchMarked(boolean expired) {
        UpdateImpl<JSONDB> u = new UpdateImpl<JSONDB>();
        update((UpdateImpl<JSONDB>) u.set("expired", expired), new QueryImpl<JSONDB>());
    }

    public void expiredRemove() {
        Query<JSONDB> query = new QueryImpl<JSONDB>().field("expired").equal(true);
        remove((QueryImpl<JSONDB>) query);
    }

    public void removeByAccount(String account) {
        Query<JSONDB> query = new QueryImpl<JSONDB>().field("username").equal(account);
        remove((QueryImpl<JSONDB>) query);
    }

    /**
     * Indexes the three fields this class filters on.
     */
    public void init() {
        ensureIndex("expired");
        ensureIndex("username");
        ensureIndex("fullname");
    }

    @Override
    protected Class<LDAPSyncAccount> getClassConvetor() {
        return LDAPSyncAccount.class;
    }


}
