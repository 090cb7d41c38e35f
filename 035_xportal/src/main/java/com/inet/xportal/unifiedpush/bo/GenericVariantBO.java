/*
 * Concrete variant store bound to the unified-variant collection in the unified push context. It
 * adds removal and listing by application ID. Both listings leave out the certificate field, so
 * the variants they return carry no certificate bytes.
 */
package com.inet.xportal.unifiedpush.bo;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.unifiedpush.model.Variant;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import javax.inject.Inject;
import javax.inject.Named;

@Named("GenericVariantBO")
public class GenericVariantBO extends AbstractVariantBO {

    @Inject
    protected GenericVariantBO(@ContentContext(context = "UnifiedPushContext") MagicContentBF configBF) {
        super(configBF, "unified-variant");
    }

    public void removeByApplication(final String applicationID) throws WebOSBOException {
        // Every variant of the application is deleted in one removal.
        super.remove(new QueryImpl().field("applicationID").equal(applicationID));
    }

    public SearchDTO<Variant> queryByApplication(final String applicationID) throws WebOSBOException {
        // retrievedFields(false, "certificate") asks the store to leave out the certificate field;
        // the cast is there because that call's return type is not QueryImpl.
        return super.query((QueryImpl) new QueryImpl().field("applicationID").equal(applicationID).retrievedFields(false, "certificate"));
    }

    public SearchDTO<Variant> queryByApplication(final String applicationID, final String type) throws WebOSBOException {
        // This is the same as the one-argument listing, with an exact type match added.
        return super.query((QueryImpl) new QueryImpl().field("applicationID").equal(applicationID).field("type").equal(type).retrievedFields(false, "certificate"));
    }

    @Override
    protected Class<Variant> getClassConvetor() {
        return Variant.class;
    }

}
