/*
 * Stores and queries keyword names registered per index and application in the
 * icloudplatform-global-keyword collection, using the inherited MagicContentBO operations.
 * keyRegister writes a record matched on index, application and name. keys reads back the distinct
 * names for an index, optionally narrowed to one application. init builds a compound index over
 * those same three fields, which both lookups filter on.
 */
package com.inet.xportal.bigindex.bo;

import com.inet.xportal.bigindex.model.GlobalKeywordIndex;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.persistence.JSONDB;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.Update;
import com.inet.xportal.xdb.query.impl.QueryImpl;
import com.inet.xportal.xdb.query.impl.UpdateImpl;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

/**
 * Business service of GlobalKeyword
 * 
 *
 */
@Named("GlobalKeywordIndexBO")
public class GlobalKeywordIndexBO extends MagicContentBO<GlobalKeywordIndex> implements BeanInitiateInvoke {

    @Inject
    protected GlobalKeywordIndexBO(@ContentContext(context = "CloudFirm") MagicContentBF businessFacade) {
        super(businessFacade, "icloudplatform-global-keyword");
    }

    public void keyRegister( String index, String application, String key) {
        Query<JSONDB> query = new QueryImpl().field("index").equal(index);
        query = query.field("application").equal(application);
        query = query.field("name").equal(key);
        
        // The update sets exactly the fields the query matches on, so repeating a call with the
        // same three values leaves a matching record unchanged.
        Update<JSONDB> opts = new UpdateImpl().set("index", index).set("application", application).set("name", key);
        update((UpdateImpl) opts, (QueryImpl) query, true);
    }

    public List<String> keys(String index, String application) {
        Query<JSONDB> query = new QueryImpl().field("index").equal(index);
        // hasLength rejects both null and empty, so keys("idx", "") returns the names across all
        // applications of idx.
        if(StringUtils.hasLength(application)) {
            query.field("application").equal(application);
        }
        return distinct("name", (QueryImpl) query);
    }
    
    public void init() {
        ensureIndex("index,application,name");
    }
    
    protected Class<GlobalKeywordIndex> getClassConvetor() {
        return GlobalKeywordIndex.class;
    }
}
