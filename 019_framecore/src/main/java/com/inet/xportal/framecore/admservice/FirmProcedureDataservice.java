/*
 * Lists the caller organisation's procedures, filling the local store from the expway server when
 * the query returns nothing. service queries by organisation id. On a null result it runs
 * synExpwayProcedure and queries again if the sync reports a count above zero. A result that is
 * still null becomes an empty SearchDTO.
 */
package com.inet.xportal.framecore.admservice;

import com.inet.xportal.expressway.data.FirmRegisterDTO;
import com.inet.xportal.framecore.bo.FirmProcedureBO;
import com.inet.xportal.framecore.dataservice.DeptBaseAbstraction;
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

/**
 * The data service to list all firm procedure.
 * 
 *
 */
@Named("onegatefirmprocedurelist")
@XPortalDataService(roles = "$xgate_admin", description = "Firm Procedure service")
@XPortalPageRequest(uri = "onegate/firmprocedure/list", inherit = true, transaction = true, result = "json-xstream")
public class FirmProcedureDataservice extends DeptBaseAbstraction {

    @Inject
    private FirmProcedureBO firmProdBO;

    @Override
    protected WebDataService service(FirmRegisterDTO firmRegister, FirmProfileModel firmProfile,
        SubFirmProfile subFirmProfile, AbstractBaseAction action, Map<String, Object> params)
        throws WebOSBOException {

        // Only a null result, not an empty one, triggers the sync.
        SearchDTO queryDTO = firmProdBO.queryByOrganId(firmRegister.getOrganiId());
        if (queryDTO == null) {
            // Maybe all need to assemble from ${Expressway} server.
            if (firmProdBO.synExpwayProcedure(firmProfile, firmRegister) > 0) {
                queryDTO = firmProdBO.queryByOrganId(firmRegister.getOrganiId());
            }

            // Ensures the response always wraps a non-null SearchDTO.
            if (queryDTO == null) {
                queryDTO = new SearchDTO();
            }
        }

        return new ObjectWebDataservice(queryDTO);
    }
}
