/*
 * Returns the payment rates from the injected invoice-rate business object as one JSON object for
 * the cms/payment/rate request, ignoring all request parameters.
 */
package com.inet.xportal.cms.web.dataservice;

import com.inet.xportal.cms.web.bo.CMSInvoiceRateBO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

@Named("cmspayrate")
@XPortalDataService(description = "CMS Payment service")
@XPortalPageRequest(uri = "cms/payment/rate", result = "json-xstream")
public class CMSPaidRateDataservice extends DataServiceMarker {

    @Inject
    private CMSInvoiceRateBO rateBO;

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> parameter) throws WebOSBOException {
        // The rate query is called without any site, firm or request value, so nothing in the
        // request narrows the result here.
        return new ObjectWebDataservice(rateBO.query());
    }
}
