/*
 * Stores the applications denied to a firm as documents in the "icloudplatform-app-denied"
 * collection, through the firm-scoped content facade. Records are written through add, fetched one
 * by firm and name through loadByName, or listed for a firm through query.
 */
package com.inet.xportal.nosql.web.bo;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.ApplicationDeniedModel;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import javax.inject.Inject;
import javax.inject.Named;

@Named("ApplicationDeniedBO")
public class ApplicationDeniedBO extends MagicContentBO<ApplicationDeniedModel> {

    @Inject
    protected ApplicationDeniedBO(@ContentContext(context = "CloudFirm") final MagicContentBF businessFacade) {
        super(businessFacade, "icloudplatform-app-denied");
    }

    /**
     * Both field names, firmContext and name, are passed with the object to the base add overload.
     */
    @Override
    public String add(ApplicationDeniedModel object) throws WebOSBOException {
        return super.add(object, "firmContext", "name");
    }

    /**
     * Both conditions are chained on one query, so a record is found only when its firmContext and
     * its name both match.
     */
    public ApplicationDeniedModel loadByName(String firmContext, String name) throws WebOSBOException {
        return super.load(
                new QueryImpl().field("firmContext").equal(firmContext).field("name").equal(name));
    }

    public SearchDTO<ApplicationDeniedModel> query(String firmContext) throws WebOSBOException {
        return super.query(new QueryImpl().field("firmContext").equal(firmContext));
    }

    @Override
    protected Class<ApplicationDeniedModel> getClassConvetor() {
        return ApplicationDeniedModel.class;
    }

}
