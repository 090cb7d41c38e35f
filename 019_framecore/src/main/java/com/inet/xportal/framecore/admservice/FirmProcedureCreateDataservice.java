/*
 * Creates a locally defined procedure for the caller's organisation from the request model.
 * service binds a FirmProcedure from the action and overrides its organisation, id and expway
 * flag. It then stores the procedure and returns it with its new uuid.
 */
package com.inet.xportal.framecore.admservice;

import com.inet.xportal.expressway.data.FirmRegisterDTO;
import com.inet.xportal.framecore.bo.FirmProcedureBO;
import com.inet.xportal.framecore.dataservice.DeptBaseAbstraction;
import com.inet.xportal.framecore.model.FirmProcedure;
import com.inet.xportal.module.web.model.FirmProfileModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.StringUUID;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * The data service to create the self-defined data procedure.
 * 
 *
 */
@Named("onegatefirmprocedurecreate")
@XPortalDataService(roles = "$xgate_admin", description = "Firm Procedure service")
@XPortalPageRequest(uri = "onegate/firmprocedure/create", inherit = true, transaction = true, result = "json-xstream")
public class FirmProcedureCreateDataservice extends DeptBaseAbstraction {

    @Inject
    private FirmProcedureBO firmProdBO;

    @Override
    protected WebDataService service(FirmRegisterDTO firmRegister, FirmProfileModel firmProfile,
        SubFirmProfile subFirmProfile, AbstractBaseAction action, Map<String, Object> params)
        throws WebOSBOException {

        // Organisation, procedure id and expway flag are set here, overriding any values sent in
        // the request.
        FirmProcedure procedure = action.getModel(FirmProcedure.class);
        procedure.setOrganId(firmRegister.getOrganiId());
        // The id is "NEXP" plus a unique token. Marking it not expway means
        // DeptUIFormAttachDataservice refuses it with PROCEDURE_NOT_PUBLISHED.
        procedure.setProcedureID("NEXP" + StringUUID.uniqueToken());
        procedure.setExpway(false);

        // The id returned by add is written back, so the returned object carries it.
        procedure.setUuid(firmProdBO.add(procedure));

        return new ObjectWebDataservice(procedure);
    }
}
