/*
 * Runs the same update and remove operations as TemplateBO, but on the icloudplatform-theme
 * collection, which it reaches through the CloudFirm MagicContentBF.
 */
package com.inet.xportal.nosql.web.bo;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.xdb.business.BaseDBStore;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;
import com.inet.xportal.xdb.query.impl.UpdateImpl;

import javax.inject.Inject;
import javax.inject.Named;

@Named("ThemeBO")
public class ThemeBO extends BaseMongoBO {
    @Inject
    protected ThemeBO(@ContentContext(context = "CloudFirm") MagicContentBF bf) {
        super(bf, "icloudplatform-theme");
    }

    public void update(String organId, String id, String template) throws WebOSBOException {
        Query query = (Query) new QueryImpl<>().field("_id").equal(BaseDBStore.getId(id));
        // Writes the given template, the current time as modified and version 1 to the record
        // whose _id matches. organId is not used in either method.
        update((UpdateImpl) new UpdateImpl<>().set("version", 1).set("modified", System.currentTimeMillis()).set("template", template), (QueryImpl) query);
    }

    public void remove(String organId, String id) throws WebOSBOException {
        remove((QueryImpl) (Query) new QueryImpl<>().field("_id").equal(BaseDBStore.getId(id)));
    }
}
