/*
 * Answers the organid/prefix request with the organization ID that OrganizationManager holds for
 * the current action's firm prefix.
 */
package com.inet.xportal.web.dataservice;

import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.cache.OrganizationManager;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.Map;

import javax.inject.Named;

/**
 * The organization ID service. Get the organization ID of the firm prefix.
 */
@Named("organidprefix") //contract-name
@XPortalDataService(description = "Organization ID service")
@XPortalPageRequest(uri = "organid/prefix", inherit = true, result = "json-xstream")
public class OrganizationIDDataservice extends DataServiceMarker {

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> map) throws WebOSBOException {
        // The lookup result is returned unchanged, with no check; an unknown prefix produces
        // whatever getOrganId returns for it.
        String result = OrganizationManager.INSTANCE.getOrganId(action.getFirmPrefix());
        return new ObjectWebDataservice(result);
    }
}
