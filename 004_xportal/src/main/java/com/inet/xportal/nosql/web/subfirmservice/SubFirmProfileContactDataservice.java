/*
 * Returns department data for the contact person of the caller's firm. The contact's account is
 * looked up by username within the firm prefix, and its departments are turned into a SearchDTO.
 * loadSubFirm is overridden to select a child firm by the firmID param, returning the caller's
 * firm when firmID is absent.
 */
package com.inet.xportal.nosql.web.subfirmservice;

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

@Named(value = "subfirmprofilecontact")
@XPortalDataService(description = "SubFirm service", roles = {"$sub_admin"})
@XPortalPageRequest(uri = "subfirm/profile/contact", result = "json-xstream", inherit = true)
public class SubFirmProfileContactDataservice extends SubFirmBaseAbstraction {
    @Inject
    protected AccountBO accountBO;

    @Override
    protected SubFirmProfile loadSubFirm(SubFirmProfile firm, AbstractBaseAction action, Map<String,Object> params) throws WebOSBOException {
        String firmID = XParamUtils.getString("firmID",params);
        if(!StringUtils.hasLength(firmID)){
            return firm;
        }
        // The lookup is restricted to children of the caller's firm, so a firmID under another
        // parent fails with FIRM_NOT_FOUND.
        SubFirmProfile sfirm = this.subfirmBO.loadByParent(firm.getUuid(), firmID) ;
        if(sfirm != null){
            return sfirm;
        }
        this.logger.error("Firm ID {} is not found.", firmID);
        action.getViolation().add(new ViolationDTO("FIRM_ID","FIRM_ID", 1, "FIRM_NOT_FOUND"));
        throw new WebOSBOException("Bad request!");
    }

    @Override
    protected WebDataService service(SubFirmProfile firm, AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        SearchDTO deps = null;
        // Requires a contactor that has a username.
        if(firm.getContactor() != null && StringUtils.hasLength(firm.getContactor().getUsername())){
            AccountDataModel account = this.accountBO.checkUserFirm(firm.getContactor().getUsername(), firm.getPrefix());
            if(account != null){
               // The inherited departmemnt method builds the result from the account's department
               // list.
               deps = this.departmemnt(account.getDepartments());
            }
        }
        // A missing contactor, username or account, or a null result, ends as an empty SearchDTO
        // rather than an error.
        if(deps == null){
            deps = new SearchDTO<>();
        }
        return new ObjectWebDataservice(deps);
    }
}
