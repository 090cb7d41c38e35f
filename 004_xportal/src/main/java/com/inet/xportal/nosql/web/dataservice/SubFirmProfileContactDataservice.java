/*
 * Returns the departments of a sub-firm's contact person as a search result. The sub-firm is found
 * by the firmID parameter; a missing id or an unknown firm adds a FIRM_ID violation to the action
 * and fails the request. The contact's username, together with the sub-firm's prefix, is checked
 * against the accounts, and the departments of the matching account are turned into the result by
 * the inherited departmemnt helper. With no contact, no username or no matching account, an empty
 * result is returned instead.
 */
package com.inet.xportal.nosql.web.dataservice;

import com.inet.xportal.nosql.web.bo.AccountBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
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

@Named("firmtasksubfirmcontact")
@XPortalDataService(roles = {"$firm_admin"}, description = "SubFirm service")
@XPortalPageRequest(uri = "firmtask/subfirm/contact", result = "json-xstream")
public class SubFirmProfileContactDataservice extends SubFirmProfileAbstraction {

    @Inject
    protected AccountBO accountBO;

    @Override
    protected SubFirmProfile loadSubFirm(AbstractBaseAction act, Map<String, Object> parameters) throws WebOSBOException {
        String firmID = XParamUtils.getString("firmID", parameters);
        if (!StringUtils.hasLength(firmID)) {
            logger.error("Firm ID is required.");
            // FIRM_ID_MISSED tells the client the id was absent; FIRM_NOT_FOUND below marks an id
            // that matches no stored sub-firm.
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
        SearchDTO dep = null;
        // Both the contact and its username must be set before the account check; either missing
        // leaves the result null.
        if (load.getContactor() != null && StringUtils.hasLength(load.getContactor().getUsername())) {
            AccountDataModel checkUserFirm = accountBO.checkUserFirm(load.getContactor().getUsername(), load.getPrefix());
            if (checkUserFirm != null) {
                dep = departmemnt(checkUserFirm.getDepartments());
            }
        }
        // Also covers a null returned by departmemnt, so the response always wraps an object.
        if (dep == null) {
            dep = new SearchDTO();
        }
        return new ObjectWebDataservice(dep);
    }

}
