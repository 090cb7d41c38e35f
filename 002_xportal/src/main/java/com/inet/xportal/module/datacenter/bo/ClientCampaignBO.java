/*
 * Records which campaign codes apply to which organisation in "cloudms-campaign-client". An
 * expired value of 0 means the campaign never expires; any other value is a cutoff compared with
 * the current time in milliseconds. client joins these rows with "cloudms-campaign-program" by
 * code to list organisations.
 */
package com.inet.xportal.module.datacenter.bo;

import com.inet.xportal.module.web.model.ClientCampaign;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.data.SearchResult;
import com.inet.xportal.xdb.persistence.JSONDB;
import com.inet.xportal.xdb.query.GroupOperator;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

@Named("ClientCampaignBO")
public class ClientCampaignBO extends MagicContentBO<ClientCampaign> implements BeanInitiateInvoke {

    /**
     * Returns the distinct codes of the organisation's live campaigns. A row is kept when expired
     * is 0 or later than now, so one whose expired time has already passed is dropped.
     */
    public List<String> queryCode(String organId) throws WebOSBOException {
        Query query = new QueryImpl().field("organId").equal(organId);
        query.and(query.or(
                query.criteria("expired").equal(0),
                query.criteria("expired").greaterThan(System.currentTimeMillis())
        ));
        return distinct("code", (QueryImpl) query);
    }

    /**
     * Uses the same organisation and expiry filter but returns the full campaign records.
     */
    public SearchDTO<ClientCampaign> campaign(String organId) throws WebOSBOException {
        Query query = new QueryImpl().field("organId").equal(organId);
        query.and(query.or(
                query.criteria("expired").equal(0),
                query.criteria("expired").greaterThan(System.currentTimeMillis())
        ));
        return query((QueryImpl) query);
    }

    /**
     * The name parameter is matched against the code field, not a name.
     */
    public ClientCampaign loadByCode(String organId, String name) throws WebOSBOException {
        return load(new QueryImpl().field("organId").equal(organId).field("code").equal(name));
    }

    /**
     * The filters test ref.organId and ref.expired, fields of the program records that the lookup
     * attaches under ref. Grouping with FIRST on organId yields one row per organisation. Each
     * organId is appended to the caller's idx and the result total is returned. When the result is
     * null or empty, 0 is returned and idx is left untouched.
     */
    public int client(List<String> idx, String organId, int offset, int limit) {
        Query query = new QueryImpl()
                .field("ref.organId").equal(organId)
                .projection("organId")
                .group(GroupOperator.FIRST, "organId");
        query.and(query.or(
                query.criteria("ref.expired").equal(0),
                query.criteria("ref.expired").greaterThan(System.currentTimeMillis())
        ));
        if (offset >= 0) {
            query.offset(offset);
        }
        if (limit > 0) {
            query.limit(limit);
        }
        SearchResult res = super.rawLookups((QueryImpl) query, new String[][]{{"cloudms-campaign-program", "code", "code", "ref"}});
        if (res != null && res.getTotal() > 0) {
            for (Object item : res.getItems()) {
                JSONDB row = (JSONDB)item;
                idx.add(row.getString("organId"));
            }
            return res.getTotal();
        }
        return 0;
    }

    @Inject
    protected ClientCampaignBO(@ContentContext(context = "CloudMngm") MagicContentBF bf) {
        super(bf, "cloudms-campaign-client");
    }

    /**
     * Indexes code, organId, and organId combined with code and expiry for the organisation
     * lookups above.
     */
    @Override
    public void init() {
        ensureIndex("code");
        ensureIndex("organId");
        ensureIndex("organId,expired");
        ensureIndex("organId,code");
        ensureIndex("organId,code,expired");
    }

    @Override
    protected Class<ClientCampaign> getClassConvetor() {
        return ClientCampaign.class;
    }

}
