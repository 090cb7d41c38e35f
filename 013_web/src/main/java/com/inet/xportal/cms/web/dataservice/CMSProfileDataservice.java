/*
 * Returns the owner information of the current organization for the cms/profile request, taken
 * from the inherited getOwner helper. When no owner information is found, an empty FirmInformation
 * is returned instead, so the JSON result is always an object.
 */
package com.inet.xportal.cms.web.dataservice;

import com.inet.xportal.module.web.model.FirmInformation;
import com.inet.xportal.sphere.model.CMSFirm;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.OrganizationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.Map;

import javax.inject.Named;

@Named(value = "cmsprofile")
@XPortalDataService(description = "cms service")
@XPortalPageRequest(uri = "cms/profile", inherit = true, result = "json-xstream")
public class CMSProfileDataservice extends FirmContentAbstraction {

    /**
     * Marked final so that subclasses cannot change how the profile result is produced.
     */
    @Override
    protected final WebDataService service(CMSFirm firm, OrganizationDTO organization, AbstractBaseAction action, Map<String, Object> parameter) throws WebOSBOException {
        FirmInformation info = getOwner(organization, action);
        if (info == null){
            info = new FirmInformation();
        }
        return new ObjectWebDataservice(info);
    }
}
