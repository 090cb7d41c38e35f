/*
 * Returns the pages a customization request targets as a map from page uuid to a pair of template
 * page name and title. That is either the single page in scope or every page of the firm's site;
 * the area rows built by the base class are not used in the response.
 */
package com.inet.xportal.sphere.cmmservice;

import com.inet.xportal.sphere.data.FirmAreaPluginDTO;
import com.inet.xportal.sphere.data.ServiceDTO;
import com.inet.xportal.sphere.model.CMSFirm;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.List;
import java.util.Map;

import javax.inject.Named;

@Named("cmsfirmcustompages")
@XPortalDataService(roles = "$firm_user", description = "CMSFirm service")
@XPortalPageRequest(uri = "cmsfirm/custom/pages", inherit = true, result = "json-xstream")
public class CMSFirmCustomPageDataservice extends CMSFirmCustomAbstract {

    @Override
    protected WebDataService service(CMSFirm firm, ServiceDTO dto, List<FirmAreaPluginDTO> areaPlugins, Map<String, String> customMapping, AbstractBaseAction action, Map<String, Object> parameters) throws WebOSBOException {
        // The site comes from the service's settings, and an unresolved page id equal to the
        // action's own page key widens the result to all pages.
        return new ObjectWebDataservice(pageIDList(loadCMSSite(dto), action, parameters));
    }

}
