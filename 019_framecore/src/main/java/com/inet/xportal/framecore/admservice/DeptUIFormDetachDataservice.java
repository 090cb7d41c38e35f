/*
 * Detaches the UI form from a procedure through the expway utility service, then resynchronises
 * the organisation's procedures. service receives the firm register and firm profile, requires the
 * "procedure" parameter, calls formUIDetach with the register's profile id and then
 * synExpwayProcedure. Any exception from either call becomes a REGISTER_FAIL violation. Otherwise
 * the detached form is returned, or an empty form when the call returned null.
 */
package com.inet.xportal.framecore.admservice;

import com.inet.xportal.expressway.bo.ExpwayUtilBO;
import com.inet.xportal.expressway.data.FirmRegisterDTO;
import com.inet.xportal.expressway.model.ProcedureUIForm;
import com.inet.xportal.framecore.bo.FirmProcedureBO;
import com.inet.xportal.framecore.dataservice.DeptBaseAbstraction;
import com.inet.xportal.module.web.model.FirmProfileModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

/**
 * The data service to detach the task work form from specific department.
 * <p>
 * The request example is as following,
 * 
 * {
 *     "xportal-request": {
 *         "Request": {
 *             "uri": "onegate/formdetach",
 *             "attr": "org.apache.xmlns.onegate.formdetach.xml"
 *         }
 *     },
 *     "MAT": {
 *         "procedure": "_4b0739070becda9b3ce1243b03adbce9f4c8c7b00d0ef64d6c9d6b8fac1649f3"
 *     }
 * }
 * 
 *
 */
@Named("onegateformdetach")
@XPortalDataService(roles = "$xgate_admin", description = "Department service")
@XPortalPageRequest(uri = "onegate/formdetach", inherit = true, result = "json-xstream")
public class DeptUIFormDetachDataservice extends DeptBaseAbstraction {

    /**
     * Resynchronises the organisation's procedures after the detach.
     */
    @Inject
    private FirmProcedureBO firmProdBO;

    /**
     * Performs the remote form detach.
     */
    @Inject
    private ExpwayUtilBO utilBO;

    @Override
    protected WebDataService service(FirmRegisterDTO firmRegister, FirmProfileModel firmProfile,
        SubFirmProfile subFirmProfile, AbstractBaseAction action, Map<String, Object> params)
        throws WebOSBOException {

        String procedureID = XParamUtils.getString("procedure", params);
        // Only the presence of the id is checked; unlike the attach side, there is no local
        // procedure lookup here.
        if (!StringUtils.hasLength(procedureID)) {
            logger.error("Procedure ID is required.");
            action.getViolation().add(new ViolationDTO("PROCEDURE", "PROCEDURE", 1, "PROCEDURE_MISSED"));
            throw new WebOSBOException("Bad request!");
        }

        ProcedureUIForm expFormUI = null;
        try {
            // The sync runs only after the detach call returns; if formUIDetach throws, the sync
            // is skipped.
            expFormUI = utilBO.formUIDetach(firmProfile, firmRegister.getProfileID(), procedureID);
            firmProdBO.synExpwayProcedure(firmProfile, firmRegister);
        } catch (Throwable e) {
            logger.error("The expway service fail! {}", e);
            action.getViolation().add(new ViolationDTO("REGISTER", "REGISTER", 1, "REGISTER_FAIL"));
            throw new WebOSBOException("Bad request!");
        }

        // A null detach result is replaced by an empty form, so the response always carries an
        // object.
        return new ObjectWebDataservice(expFormUI != null ? expFormUI : new ProcedureUIForm());
    }
}
