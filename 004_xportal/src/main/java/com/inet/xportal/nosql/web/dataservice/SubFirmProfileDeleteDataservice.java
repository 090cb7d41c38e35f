/*
 * Deletes the sub-firm profile named by the firmID parameter and answers with that profile as
 * loaded before removal. The id must be present and must match a stored profile; otherwise a
 * FIRM_ID violation, FIRM_ID_MISSED or FIRM_NOT_FOUND, is added to the action and the request
 * fails with a bad-request error before anything is removed.
 */
package com.inet.xportal.nosql.web.dataservice;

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

import org.apache.shiro.util.StringUtils;

@Named("firmtasksubfirmdelete")
@XPortalDataService(roles = {"$firm_admin"}, description = "SubFirm service")
@XPortalPageRequest(uri = "firmtask/subfirm/delete", transaction = true, result = "json-xstream")
public class SubFirmProfileDeleteDataservice extends SubFirmProfileAbstraction {

    @Override
    protected SubFirmProfile loadSubFirm(AbstractBaseAction act, Map<String, Object> parameters) throws WebOSBOException {
        String firmID = XParamUtils.getString("firmID", parameters);
        if (!StringUtils.hasLength(firmID)) {
            logger.error("Firm ID is required.");
            act.getViolation().add(new ViolationDTO("FIRM_ID", "FIRM_ID", 1, "FIRM_ID_MISSED"));
            throw new WebOSBOException("Bad request!");
        }
        SubFirmProfile build = subfirmBO.load(firmID);
        if (build == null) {
            logger.error("Firm ID {} is not found.", firmID);
            act.getViolation().add(new ViolationDTO("FIRM_ID", "FIRM_ID", 1, "FIRM_NOT_FOUND"));
            throw new WebOSBOException("Bad request!");
        }
        return build;
    }

    @Override
    protected WebDataService service(SubFirmProfile load, AbstractBaseAction act, Map<String, Object> parameters) throws WebOSBOException {
        // Removes by the loaded profile's uuid rather than the raw parameter, so the call is made
        // only for a record that was found.
        subfirmBO.remove(load.getUuid());
        return new ObjectWebDataservice(load);
    }

}
