/*
 * Updates and removes template records in the icloudplatform-template collection, each addressed
 * by its _id, which BaseDBStore.getId builds from the string id.
 */
package com.inet.xportal.nosql.web.bo;

import com.inet.xportal.nosql.web.provider.SiteContextProvider;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.xdb.business.BaseDBStore;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;
import com.inet.xportal.xdb.query.impl.UpdateImpl;

import javax.inject.Inject;
import javax.inject.Named;

@Named("TemplateBO")
public class TemplateBO extends BaseMongoBO {
    @Inject
    protected TemplateBO(SiteContextProvider provider) {
        super(provider.getContext(), "icloudplatform-template");
    }

    public void update(String organId, String id, String template) throws WebOSBOException {
        Query query = (Query) new QueryImpl<>().field("_id").equal(BaseDBStore.getId(id));
        // Sets template, sets modified to the current time in milliseconds and sets version to 1
        // on the matching record. organId takes no part in the query.
        update((UpdateImpl) new UpdateImpl<>().set("version", 1).set("modified", System.currentTimeMillis()).set("template", template), (QueryImpl) query);
    }

    public void remove(String organId, String id) throws WebOSBOException {
        remove((QueryImpl) (Query) new QueryImpl<>().field("_id").equal(BaseDBStore.getId(id)));
    }
}
