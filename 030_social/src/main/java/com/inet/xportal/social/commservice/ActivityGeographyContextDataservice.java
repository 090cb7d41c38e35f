/*
 * Finds a coordinate array for an application context by asking each ServiceGeography
 * implementation in turn. serviceInterface names ServiceGeography as the type whose
 * implementations service receives as serviceImpls. The first implementation that returns a
 * non-empty array wins. When the list is empty or no implementation answers, an empty double array
 * is returned, so clients get an array and never null.
 */
package com.inet.xportal.social.commservice;

import com.inet.xportal.common.ServiceGeography;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.dataservice.AbstractScannerDataservice;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.List;
import java.util.Map;

import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;

@Named("socialgeographycontext")
@XPortalDataService(roles = "$community", description = "Social service")
@XPortalPageRequest(uri = "social/geographycontext", inherit = true, result = "json-xstream")
public class ActivityGeographyContextDataservice extends AbstractScannerDataservice<ServiceGeography>{

    @Override
    protected Class<ServiceGeography> serviceInterface() {
        return ServiceGeography.class;
    }

    @Override
    protected WebDataService service(List<ServiceGeography> serviceImpls,
            AbstractBaseAction action, Map<String, Object> params)
            throws WebOSBOException {
        // With no implementations there is nothing to ask, so an empty array is the answer.
        if(CollectionUtils.isEmpty(serviceImpls)) {
            return new ObjectWebDataservice(new double[0]);
        }
        for(ServiceGeography impl:serviceImpls) {
            // Each implementation gets the site ID plus the "application" and "contextID" request
            // parameters. A null or zero-length result means it has no answer, and the next one is
            // tried.
            double direction[] = impl.geography(action.getSiteID(), XParamUtils.getString("application", params), XParamUtils.getString("contextID", params));
            if(direction != null && direction.length > 0) {
                return new ObjectWebDataservice(direction);
            }
        }
        return new ObjectWebDataservice(new double[0]);
    }

}
