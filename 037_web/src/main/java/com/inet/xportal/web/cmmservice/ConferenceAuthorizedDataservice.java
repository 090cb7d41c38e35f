/*
 * Registers the current principal of the caller's organization for the conference room named by
 * the "roomID" request parameter, and returns whatever the conference service's register call
 * produces.
 */
package com.inet.xportal.web.cmmservice;

import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.conference.ConferenceScaleService;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.Map;

import javax.inject.Named;

@Named("conferenceauthorized")
@XPortalDataService(roles = "$community", description = "Conference service")
@XPortalPageRequest (uri = "conference/authorized", inherit = true, result = "json-xstream")
public class ConferenceAuthorizedDataservice extends ConferenceAbstraction {
    @Override
    protected WebDataService service(String[] params, ConferenceScaleService conferenceService, AbstractBaseAction action, Map<String, Object> context)
        throws WebOSBOException {
        // params[0] is the roomID from ConferenceAbstraction.paramParser; the base class makes
        // sure the array has at least one element.
        return conferenceService.register(action.getOrganId(), action.getPrincipal(), params[0]);
    }
}
