/*
 * Lists stored cloud parameters for an optional reference filter, for the $cloud_admin role only.
 * When the business object finds nothing it returns an empty SearchDTO rather than null.
 */
package com.inet.xportal.cloud.dataservice;

import com.inet.xportal.cloud.bo.CloudServiceConfigBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

@Named("cloudparameterlist")
@XPortalDataService(roles = "$cloud_admin", description = "Cloud Parameter service")
@XPortalPageRequest(
        uri = "cloud/parameter/list",
        result = "json-xstream")
public class CloudParameterDataservice extends DataServiceMarker {

    @Inject
    private CloudServiceConfigBO paramBO;

    @Override
    protected WebDataService service(final AbstractBaseAction act, final Map<String, Object> params) throws WebOSBOException {
        // load model
        SearchDTO result = paramBO.query(XParamUtils.getString("reference",params));

        // check model
        if (result==null) {
            // Keeps the JSON response an object even when query returns null.
            result = new SearchDTO();
        }

        return new ObjectWebDataservice(result);
    }

}
