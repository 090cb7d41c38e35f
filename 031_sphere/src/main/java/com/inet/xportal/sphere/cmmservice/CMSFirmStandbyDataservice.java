package com.inet.xportal.sphere.cmmservice;

import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.sphere.model.CMSMember;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.ConvergeAnnotation;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.Map;

import javax.inject.Named;

/**
 * Get profile list of CMS firm of standby firms for comminity user(logged in only).
 * 
 */
@Named("cmsfirmprofilestandby")
@XPortalDataService(roles = "$community", description = "CMSFirm service")
@XPortalPageRequest(uri = "cmsfirm/profile/standby", inherit = true, result = "json-xstream")
public class CMSFirmStandbyDataservice extends CMSFirmStandbyAbstraction {

    /**
     * Passes a null guid, which profilestandby does not read.
     */
    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> parameters)
            throws WebOSBOException {
        return new ObjectWebDataservice(profilestandby(null, parameters));
    }

    /**
     * Get user's standby profile list suspend principal GUID.
     * 
     * @param guid
     *            principal or unique member ID
     * @param parameters
     *            searching range from parameters
     * @return the pagable profile list
     */
    @ConvergeAnnotation
    public SearchDTO<CMSMember> profilestandby(String guid, Map<String, Object> parameters) {
        // The guid and parameters arguments are not used here. The list always comes from the
        // logged in principal, so a caller cannot choose another member through it.
        return profiles(parameters);
    }
}
