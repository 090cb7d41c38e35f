/*
 * Keeps delegation records in "icloudplatform-delegate-service", each keyed by prefix, username
 * and delegator, with roles and a validity window from timeFrom to timeEnd. Every query goes
 * through prefixBuilder, which swaps a local context prefix for the current web context, the same
 * way add stores such prefixes. roleQuery returns a user's delegations that are active at the
 * moment of the call.
 */
package com.inet.xportal.nosql.web.bo;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.AccountDelegate;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.persistence.JSONDB;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;

/**
 * Stores account delegations per prefix, username and delegator.
 *
 */
@Named("AccountDelegateBO")
public class AccountDelegateBO extends MagicContentBO<AccountDelegate> implements BeanInitiateInvoke {

    @Inject
    protected AccountDelegateBO(@ContentContext(context = "CloudFirm") MagicContentBF bf) {
        super(bf, "icloudplatform-delegate-service");
    }

    @Override
    protected Class<AccountDelegate> getClassConvetor() {
        return AccountDelegate.class;
    }

    @Override
    public String add(AccountDelegate delegate) {
        // New records get the current time as timeFrom when it is zero or negative. Existing
        // records take the given timeFrom and timeEnd, and their roles are replaced, or cleared
        // when none are given. A local prefix is stored as the web context, which the queries look up.
        if (WebContext.INSTANCE.cache().localContext(delegate.getPrefix())) {
            delegate.setPrefix(WebContext.INSTANCE.cache().getWebContext());
        }
        // The lookup uses the prefix after any local-context swap, so a record stored under the
        // web context is found again.
        AccountDelegate item = loadByKey(delegate.getPrefix(), delegate.getUsername(), delegate.getDelegator());
        // New case
        if (item == null) {
            if (delegate.getTimeFrom() <= 0) {
                delegate.setTimeFrom(System.currentTimeMillis());
            }

            return super.add(delegate);
        }

        // Update case
        if (item.getTimeFrom() != delegate.getTimeFrom()) {
            item.setTimeFrom(delegate.getTimeFrom());
        }

        if (item.getTimeEnd() != delegate.getTimeEnd()) {
            item.setTimeEnd(delegate.getTimeEnd());
        }

        if (!CollectionUtils.isEmpty(delegate.getRoles())) {
            item.setRoles(delegate.getRoles());
        } else {
            item.getRoles().clear();
        }

        super.update(item.getUuid(), item);

        return item.getUuid();
    }

    /**
     * Removes every record matching prefix, username and delegator.
     */
    public void remove(String prefix, String username, String delegator) {
        Query<JSONDB> query = new QueryImpl<JSONDB>().field("username").equal(username);
        query.field("delegator").equal(delegator);
        prefixBuilder(query, prefix);

        super.remove((QueryImpl)query);
    }

    public SearchDTO<AccountDelegate> query(String prefix, String username) {
        Query<JSONDB> query = new QueryImpl<JSONDB>().field("username").equal(username);
        prefixBuilder(query, prefix);

        return super.query((QueryImpl)query);
    }

    /**
     * A delegation is active when timeFrom is at or before now and timeEnd is either 0, meaning
     * open ended, or after now. Example: at now=1000, a record from 500 to 0 matches, one from 500
     * to 900 does not, and one from 1200 does not.
     */
    public SearchDTO<AccountDelegate> roleQuery(String prefix, String username) {
        long time = System.currentTimeMillis();

        Query<JSONDB> query = new QueryImpl<JSONDB>().field("username").equal(username);
        query.field("timeFrom").lessThanOrEq(time);
        prefixBuilder(query, prefix);

        query.and(query.or(query.criteria("timeEnd").equal(0), query.criteria("timeEnd").greaterThan(time)));

        return super.query((QueryImpl)query);
    }

    public AccountDelegate loadByKey(String prefix, String username, String delegator) {
        Query<JSONDB> query = new QueryImpl<JSONDB>().field("username").equal(username);
        query.field("delegator").equal(delegator);
        prefixBuilder(query, prefix);

        return super.load((QueryImpl)query);
    }

    /**
     * Adds the prefix filter, replacing a local context prefix with the web context under which
     * add stores it.
     */
    private void prefixBuilder(Query<JSONDB> query, String prefix) {
        if (WebContext.INSTANCE.cache().localContext(prefix)) {
            query.field("prefix").equal(WebContext.INSTANCE.cache().getWebContext());
        } else {
            query.field("prefix").equal(prefix);
        }
    }

    @Override
    public void init() {
        // Each index matches a query shape used above: by delegator, by username, by username with
        // the time window, and by the full key.
        super.ensureIndex("prefix,delegator");
        super.ensureIndex("prefix,username");
        super.ensureIndex("prefix,username,timeFrom,timeEnd");
        super.ensureIndex("prefix,username,delegator");
    }

}
