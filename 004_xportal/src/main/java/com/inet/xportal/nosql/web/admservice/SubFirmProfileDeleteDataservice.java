/*
 * Deletes a sub-firm chosen by the firmID parameter and returns the removed profile. loadSubFirm
 * rejects a missing or unknown ID with a violation and a WebOSBOException before anything is
 * removed. The service is marked for system logging, and systemLogBuilder controls how the result
 * becomes the log entry.
 */
package com.inet.xportal.nosql.web.admservice;

import com.inet.xportal.nosql.web.dataservice.SubFirmProfileAbstraction;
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

import javax.inject.Named;

import net.sf.json.JSONObject;

import org.apache.shiro.util.StringUtils;

@Named(value = "firmtasksubfirmdelete")
@XPortalDataService(description = "SubFirm service", roles = {"$firm_admin"}, systemLog = true)
@XPortalPageRequest(uri = "firmtask/subfirm/delete", transaction = true, result = "json-xstream")
public class SubFirmProfileDeleteDataservice extends SubFirmProfileAbstraction {

    @Override
    protected SubFirmProfile loadSubFirm(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        String firmID = XParamUtils.getString("firmID", params);
        // Both failure paths add a FIRM_ID violation with a distinct code, FIRM_ID_MISSED or
        // FIRM_NOT_FOUND, so a missing ID can be told from an unknown one.
        if (!StringUtils.hasLength(firmID)) {
            logger.error("Firm ID is required.");
            action.getViolation().add(new ViolationDTO("FIRM_ID", "FIRM_ID", 1, "FIRM_ID_MISSED"));
            throw new WebOSBOException("Bad request!");
        }
        SubFirmProfile subfirm = subfirmBO.load(firmID);
        if (subfirm == null) {
            logger.error("Firm ID {} is not found.", firmID);
            action.getViolation().add(new ViolationDTO("FIRM_ID", "FIRM_ID", 1, "FIRM_NOT_FOUND"));
            throw new WebOSBOException("Bad request!");
        }
        return subfirm;
    }

    @Override
    protected WebDataService service(SubFirmProfile subfirm, AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        // Removal uses the uuid of the loaded record, not the raw firmID parameter.
        subfirmBO.remove(subfirm.getUuid());
        return new ObjectWebDataservice(subfirm);
    }

    @Override
    protected JSONObject systemLogBuilder(Object result) {
        // A non-null result is converted whole with JSONObject.fromObject. Only a null result
        // falls back to the base class's builder.
        return result != null ? JSONObject.fromObject(result) : super.systemLogBuilder(result);
    }
}
