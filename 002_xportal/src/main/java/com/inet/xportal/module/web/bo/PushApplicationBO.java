/*
 * Stores push applications in the "unified-application" collection of the UnifiedPushContext
 * store. add checks for an existing record with the same name and returns that record's uuid, so
 * repeated adds of one name create no second record. loadByApplicationID matches on the id and
 * master secret pair, and remove deletes the application's variants through GenericVariantBO
 * before deleting the record. init creates the indexes that back the name lookup and the id/secret
 * lookup.
 */
package com.inet.xportal.module.web.bo;

import com.inet.xportal.module.web.model.PushApplication;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import javax.inject.Inject;
import javax.inject.Named;

@Named("UnifiedPushApplicationBO")
public class PushApplicationBO extends MagicContentBO<PushApplication> implements BeanInitiateInvoke {

    @Inject
    protected PushApplicationBO(@ContentContext(context = "UnifiedPushContext") MagicContentBF bf) {
        super(bf, "unified-application");
    }

    @Override
    public String add(PushApplication model) throws WebOSBOException {
        // A record with the same name short-circuits the add, so its existing uuid is returned and
        // nothing is stored.
        PushApplication pushApp = load(new QueryImpl().field("name").equal(model.getName()));
        if (pushApp == null) {
            return super.add(model);
        }
        return pushApp.getUuid();
    }

    /**
     * Both values must match one record; a right id with a wrong secret gives the same result as
     * an unknown id.
     */
    public PushApplication loadByApplicationID(String applicationID, String secrect) throws WebOSBOException {
        return super.load(new QueryImpl().field("pushApplicationID").equal(applicationID).field("masterSecret")
                .equal(secrect));
    }

    @Override
    public void remove(String code) throws WebOSBOException {
    	// Variants tied to this code are deleted first; if that call throws, the application
    	// record is left in place.
    	GenericVariantBO variantBO = WebContext.INSTANCE.cache().getBean(GenericVariantBO.class);
        variantBO.removeByApplication(code);
        super.remove(code);
    }

    @Override
    protected Class<PushApplication> getClassConvetor() {
        return PushApplication.class;
    }

    @Override
    public void init() {
        ensureIndex("name");
        ensureIndex("pushApplicationID,masterSecret");
    }
}
