/*
 * Saves one cloud parameter through CloudServiceConfigBO within a transaction and returns the
 * stored model. The parameter is bound from the request into a PairValueModel, and the service is
 * limited to the $cloud_admin role.
 */
package com.inet.xportal.cloud.dataservice;

import com.inet.xportal.cloud.bo.CloudServiceConfigBO;
import com.inet.xportal.nosql.web.model.PairValueModel;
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

@Named("cloudparameterupdate")
@XPortalDataService(roles = "$cloud_admin", description = "Cloud Parameter service")
@XPortalPageRequest(
        uri = "cloud/parameter/update",
        transaction = true,
        result = "json-xstream")
public class CloudParameterUpdateDataservice extends DataServiceMarker {

    @Inject
    private CloudServiceConfigBO paramBO;

    @Override
    protected WebDataService service(final AbstractBaseAction act, final Map<String, Object> params) throws WebOSBOException {
        // load model
        PairValueModel result = paramBO.update(act.getModel(PairValueModel.class));

        // check model
        if (result==null) {
            // A null from update yields an empty PairValueModel, so the client gets an object with
            // no values rather than an error.
            result = new PairValueModel();
        }

        return new ObjectWebDataservice(result);
    }

}
