/*
 * Returns the contacts of one sub-firm. loadSubFirm resolves the firm from the firmID parameter
 * and rejects a missing or unknown ID. service then looks up the contactor's account by username
 * and the sub-firm's prefix, and turns that account's departments into a SearchDTO through the
 * inherited departmemnt method. A missing contactor, username or account yields an empty SearchDTO
 * rather than an error.
 */
package com.inet.xportal.nosql.web.admservice;

import com.inet.xportal.nosql.web.bo.AccountBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.dataservice.SubFirmProfileAbstraction;
import com.inet.xportal.nosql.web.model.AccountDataModel;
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

@Named(value = "firmtasksubfirmcontact")
@XPortalDataService(description = "SubFirm service", roles = {"$firm_admin"})
@XPortalPageRequest(uri = "firmtask/subfirm/contact", result = "json-xstream")
public class SubFirmProfileContactDataservice extends SubFirmProfileAbstraction {

    // Used in this service only to find the contactor's account within the sub-firm.
    @Inject
    protected AccountBO accountBO;

    @Override
    protected SubFirmProfile loadSubFirm(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        String firmID = XParamUtils.getString("firmID", params);
        // Each failure records a violation on the action before throwing: FIRM_ID_MISSED for an
        // absent ID, FIRM_NOT_FOUND for an unknown one. This lets the client tell the two cases
        // apart.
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
        SearchDTO contacts = null;
        // Both a contactor and a non-empty username are required, otherwise no account lookup is
        // made.
        if (subfirm.getContactor() != null && StringUtils.hasLength(subfirm.getContactor().getUsername())) {
            // The account is looked up by the contactor's username together with the sub-firm's
            // prefix. A null account leaves contacts unset.
            AccountDataModel account = accountBO.checkUserFirm(subfirm.getContactor().getUsername(), subfirm.getPrefix());
            if (account != null) {
                contacts = departmemnt(account.getDepartments());
            }
        }
        // Every path that found no contacts ends here, so the response is never null.
        if (contacts == null) {
            contacts = new SearchDTO<>();
        }
        return new ObjectWebDataservice(contacts);
    }
}
