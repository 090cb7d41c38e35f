/*
 * Keeps script data per site and widget ID in the "icloudplatform-script-data" collection, using
 * the content store bound to the "CloudFirm" context. add works as an upsert on the site and
 * widget ID pair, and loadByCode and removeByCode query the same pair, which init indexes.
 */
package com.inet.xportal.nosql.web.bo;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.model.ScriptDataModel;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import javax.inject.Inject;
import javax.inject.Named;

@Named("ScriptDataBO")
public class ScriptDataBO extends MagicContentBO<ScriptDataModel> implements BeanInitiateInvoke {

    @Inject
    protected ScriptDataBO(@ContentContext(context = "CloudFirm") MagicContentBF magicContentBF) {
        super(magicContentBF, "icloudplatform-script-data");
    }

    /**
     * When a record for the same site and widget ID exists, only the script is replaced and the
     * new resources are appended to the stored ones; other fields of the incoming model are not
     * copied. The existing uuid is then returned, and otherwise the model is inserted and its new
     * id returned.
     */
    @Override
    public String add(ScriptDataModel modelContainer) throws WebOSBOException {
        ScriptDataModel should = loadByCode(modelContainer.getSite(), modelContainer.getWidgetID());
        if (should != null) {
            should.setScript(modelContainer.getScript());
            should.getResources().addAll(modelContainer.getResources());
            super.update(should.getUuid(), should);
            return should.getUuid();
        } else {
            return super.add(modelContainer);
        }
    }

    public ScriptDataModel loadByCode(String site, String widgetID) throws WebOSBOException {
        Query query = new QueryImpl().field("site").equal(site).field("widgetID").equal(widgetID);
        return super.load((QueryImpl) query);
    }

    /**
     * Removes whatever the base class remove matches for this site and widget ID pair.
     */
    public void removeByCode(String site, String widgetID) throws WebOSBOException {
        Query query = new QueryImpl().field("site").equal(site).field("widgetID").equal(widgetID);
        super.remove((QueryImpl) query);
    }

    @Override
    protected Class<ScriptDataModel> getClassConvetor() {
        return ScriptDataModel.class;
    }

    @Override
    public void init() {
        ensureIndex("site,widgetID");
    }
}
