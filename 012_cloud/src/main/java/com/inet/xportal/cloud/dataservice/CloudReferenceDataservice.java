/*
 * Returns, for $cloud_admin users, the result of CloudServiceConfigBO.group wrapped as a list
 * response, without reading any request parameters.
 */
package com.inet.xportal.cloud.dataservice;

import com.inet.xportal.cloud.bo.CloudServiceConfigBO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ListWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

@Named("cloudparameterreference")
@XPortalDataService(roles = "$cloud_admin", description = "Cloud Parameter service")
@XPortalPageRequest(
        uri = "cloud/parameter/reference",
        result = "json-xstream")
public class CloudReferenceDataservice extends DataServiceMarker {

    @Inject
    private CloudServiceConfigBO paramBO;

    @Override
    protected WebDataService service(final AbstractBaseAction act, final Map<String, Object> params) throws WebOSBOException {
        // load model
        return new ListWebDataservice(paramBO.group());
    }

}
