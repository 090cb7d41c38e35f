/*
 * Keeps polls per firm in "cms-poll". active clears the activate flag on every poll of the firm
 * and then saves the given poll with the requested flag, so after the call at most that poll is
 * active. loadActive reads that poll back, and queryByFirm pages through a firm's polls with an
 * optional language filter and keyword search.
 */
package com.inet.xportal.cms.web.bo;

import com.inet.base.util.StringUtils;
import com.inet.xportal.cms.web.model.CMSPollModel;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.business.BaseDBStore;
import com.inet.xportal.xdb.query.Criteria;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.Update;
import com.inet.xportal.xdb.query.impl.QueryImpl;
import com.inet.xportal.xdb.query.impl.UpdateImpl;

import javax.inject.Inject;
import javax.inject.Named;

@Named("CMSPollBO")
public class CMSPollBO extends MagicContentBO<CMSPollModel> implements BeanInitiateInvoke {
    @Inject
    protected CMSPollBO(@ContentContext(context = "CMSContext") MagicContentBF bf) {
        super(bf, "cms-poll");
    }

    @Override
    protected Class<CMSPollModel> getClassConvetor() {
        return CMSPollModel.class;
    }    
    
    @Override
    public void init() {
        super.ensureIndex("firm");
        super.ensureIndex("firm,creator");
        super.ensureIndex("firm,activate");
        super.ensureIndex("firm,language");
        super.ensureIndex("firm,language,subject,fullname");
    }    
    
    /**
     * Both id and firm must match, so a poll id that belongs to another firm does not match.
     */
    public CMSPollModel loadByFirm(String id, String firm) throws WebOSBOException {
        QueryImpl query = new QueryImpl();
        query.field("_id").equal(BaseDBStore.getId(id));
        query.field("firm").equal(firm);
        return super.load(query);
    }
    /**
     * Matches the firm's poll with activate true; active keeps this to at most one poll.
     */
    public CMSPollModel loadActive(String firm) throws WebOSBOException {
        QueryImpl query = new QueryImpl();
        query.field("firm").equal(firm);
        query.field("activate").equal(true);
        return super.load(query);
    }    
    
    public void active(CMSPollModel model, boolean active) throws WebOSBOException {
        // deactivate every poll of the firm before storing this one
        QueryImpl query = new QueryImpl();
        query.field("firm").equal(model.getFirm());
        UpdateImpl update = new UpdateImpl();
        update.set("activate", false);
        // The bulk reset must run before the model is saved, or it would also clear the flag just
        // set on this poll.
        super.update(update, query);
        
        model.setActivate(active);
        // Passing false leaves the firm with no active poll.
        super.update(model.getUuid(), model);
    }
    
    public SearchDTO<CMSPollModel> queryByFirm(String keyword, String firm, String language, int offset, int limit) throws WebOSBOException {
        QueryImpl query = new QueryImpl().field("firm").equal(firm);
        if (StringUtils.hasLength(language)) {
            query.field("language").equal(language);
        }
        if (StringUtils.hasLength(keyword)) {
            // A keyword matches when either subject or fullname is like it, and this or-group is
            // and-ed with the firm and language filters.
            Criteria[] criterias = 
                new Criteria[] {
                        (Criteria) query.criteria("subject").like(keyword),
                        (Criteria) query.criteria("fullname").like(keyword),
                    };
            query.and(query.or(criterias));      
        }        
        // A negative offset is ignored; a limit of -1 is passed through, while 0 and other
        // negatives add no limit.
        if (offset >= 0) query.offset(offset);
        if (limit == -1 || limit > 0) query.limit(limit);
        return super.query(query);
    }    
   
}
