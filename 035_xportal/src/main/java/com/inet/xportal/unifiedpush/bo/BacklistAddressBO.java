/*
 * Keeps blacklisted user codes, with notes, in the unified-blacklist-address collection, and
 * indexes usercode on init. Blacklisting a batch of codes stores one record per code and then
 * returns the expired-token records for those codes from TokenExpiredBO. Removing codes deletes
 * their records and returns the same kind of token lookup. A paged listing is also available.
 */
package com.inet.xportal.unifiedpush.bo;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.module.web.bo.TokenExpiredBO;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.unifiedpush.model.BacklistAddress;
import com.inet.xportal.module.web.model.TokenExpired;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;

@Named("UnifiedPushBacklistAddressBO")
public class BacklistAddressBO extends MagicContentBO<BacklistAddress> implements BeanInitiateInvoke {

    @Inject
    private TokenExpiredBO tokensBO;

    @Inject
    protected BacklistAddressBO(@ContentContext(context = "UnifiedPushContext") MagicContentBF configBF) {
        super(configBF, "unified-blacklist-address");
    }

    @Override
    public String add(final BacklistAddress backlistAddress) throws WebOSBOException {
        return super.add(backlistAddress, new String[] { "usercode" });
    }

    public SearchDTO<BacklistAddress> query(final int offset, final int limit) throws WebOSBOException {
        QueryImpl query = new QueryImpl();
        // A limit of zero or less sets no limit, and a negative offset is ignored, so query(-1, 0)
        // returns an unpaged query.
        if (limit > 0) {
            query.limit(limit);
        }
        if (offset >= 0) {
            query.offset(offset);
        }
        return query(query);
    }

    public SearchDTO<BacklistAddress> queryByUsercodes(final List<String> usercode) throws WebOSBOException {
        return super.query(new QueryImpl().field("usercode").in(usercode));
    }

    public SearchDTO<TokenExpired> updateBlackList(final String notes, final String[] usercodes) throws WebOSBOException {
        // A null or empty array returns null and never queries the token store.
        if (usercodes != null && usercodes.length > 0) {
            for (String usercode : usercodes) {
                BacklistAddress backlistAddress = new BacklistAddress();
                backlistAddress.setUsercode(usercode);
                backlistAddress.setNotes(notes);
                // Each code goes through the overridden add, one record per code, all with the
                // same notes.
                add(backlistAddress);
            }
            // The token query covers all the given codes, even those whose add did not create a
            // new record.
            return tokensBO.queryTokens(CollectionUtils.asList(usercodes));
        }
        return null;
    }

    public SearchDTO<TokenExpired> removeByCode(final List<String> codes) throws WebOSBOException {
        // The records are deleted first, then the token records for the same codes are returned.
        super.remove(new QueryImpl().field("usercode").in(codes));
        return tokensBO.queryTokens(codes);
    }

    @Override
    protected Class<BacklistAddress> getClassConvetor() {
        return BacklistAddress.class;
    }


    @Override
    public void init() {
        // This index backs the usercode in-list queries and removals.
        super.ensureIndex("usercode");
    }

}
