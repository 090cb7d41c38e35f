/*
 * Returns, for the current department, what graphProcessEnabled from the base class yields for the
 * firm profile and sub-firm profile, wrapped as one JSON object. No request parameter is read
 * here; vars is only passed through.
 */
package com.inet.xportal.framecore.dataservice;

import com.inet.xportal.expressway.data.FirmRegisterDTO;
import com.inet.xportal.module.web.model.FirmProfileModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.Map;

import javax.inject.Named;

@Named("onegatedeptgraphsload")
@XPortalDataService(roles = "$firm_user", description = "Summary service")
@XPortalPageRequest(uri = "onegate/deptgraphs/load", inherit = true, result = "json-xstream")
public class DeptGraphsLoadDataservice extends DeptBaseAbstraction {

    @Override
    protected WebDataService service(FirmRegisterDTO registerDTO, FirmProfileModel profileModel, SubFirmProfile organiProfileModel, AbstractBaseAction action, Map<String, Object> vars) throws WebOSBOException {
        // The result of graphProcessEnabled is wrapped without any check or conversion.
        return new ObjectWebDataservice(graphProcessEnabled(profileModel, organiProfileModel, action, vars));
    }

}
