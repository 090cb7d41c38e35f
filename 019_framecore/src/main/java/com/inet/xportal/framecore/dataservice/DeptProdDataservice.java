/*
 * Returns the procedures stored for the caller's organ as one search result object, found through
 * FirmProcedureBO by the organ id from the department registration. This service's annotation
 * declares no roles, unlike the other department services here.
 */
package com.inet.xportal.framecore.dataservice;

import com.inet.xportal.expressway.data.FirmRegisterDTO;
import com.inet.xportal.framecore.bo.FirmProcedureBO;
import com.inet.xportal.module.web.model.FirmProfileModel;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

@Named("onegateprodlist")
@XPortalDataService(description = "Department service")
@XPortalPageRequest(uri = "onegate/prodlist", inherit = true, result = "json-xstream")
public class DeptProdDataservice extends DeptBaseAbstraction {

    @Inject
    private FirmProcedureBO firmProdBO;

    @Override
    protected WebDataService service(FirmRegisterDTO registerDTO, FirmProfileModel profileModel, SubFirmProfile organiProfileModel, AbstractBaseAction action, Map<String, Object> vars) throws WebOSBOException {
        SearchDTO data = firmProdBO.queryByOrganId(registerDTO.getOrganiId());
        // A null query result is replaced by an empty SearchDTO, so the client always receives an
        // object.
        return new ObjectWebDataservice(data == null ? new SearchDTO() : data);
    }
}
