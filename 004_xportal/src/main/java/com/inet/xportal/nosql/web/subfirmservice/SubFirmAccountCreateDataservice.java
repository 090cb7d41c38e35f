/*
 * Creates a member account inside a sub-firm, adding checks and role limits to the shared
 * account-creation flow of its base class. accountVerify first finds the sub-firm where the
 * logged-in principal is a member and rejects the request if there is none or if the username is
 * already assigned. It then fills subroles from that sub-firm and its departments. roleAllowed
 * returns that list, so it only has meaning after accountVerify has run for the same request. The
 * created user model is returned as the result and also written to the system log as JSON.
 */
package com.inet.xportal.nosql.web.subfirmservice;

import com.inet.xportal.common.profile.BaseUserModel;
import com.inet.xportal.nosql.web.bo.SubFirmProfileBO;
import com.inet.xportal.nosql.web.dataservice.AccountCreateAbstraction;
import com.inet.xportal.nosql.web.model.FirmAccountModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.nosql.web.util.SiteProfileUtil;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import net.sf.json.JSONObject;

/**
 * Account member create service
 * 
 */
@Named("subfirmaccountcreate")
@XPortalDataService(roles = { "$sub_admin" }, systemLog = true, description = "SubFirm service")
@XPortalPageRequest(uri = "subfirm/account/create", inherit = true, transaction = true, result = "json-xstream")
public class SubFirmAccountCreateDataservice extends AccountCreateAbstraction {
    @Inject
    protected SubFirmProfileBO subfirmBO;

    /**
     * The list of sub role assigned
     */
    private List<String> subroles = new ArrayList<String>();

    @Override
    protected String getFirmContext(AbstractBaseAction actionInstance) {
        // The firm prefix of the current request is the context used for the sub-firm lookup
        // below.
        return actionInstance.getFirmPrefix();
    }

    @Override
    protected void accountVerify(FirmAccountModel fam, AbstractBaseAction actionInstance, Map<String, Object> rawData)
            throws WebOSBOException {
        // Finds the sub-firm, within this firm's context, that has the current principal as a
        // member; none means the request is refused with SECURITY_DINIED.
        SubFirmProfile sub = subfirmBO.loadByMember(getFirmContext(actionInstance), SecurityUtil.getPrincipal());
        if (sub == null) {
            logger.error("You are dinied by this request!");
            actionInstance.getViolation()
                    .add(new ViolationDTO("SECURITY", "SECURITY", 1, "SECURITY_DINIED"));
            throw new WebOSBOException("Bad request!");
        }
        // A username already assigned to this sub-firm is refused with USER_DUPLICATED before any
        // roles are worked out.
        if (subfirmBO.memberAssigned(sub, fam.getUsername())) {
            logger.error("User {} is existed!", fam.getUsername());
            actionInstance.getViolation()
                    .add(new ViolationDTO("USER", "USER", 1, "USER_DUPLICATED"));
            throw new WebOSBOException("Bad request!");
        }
        // role assigned
        subroles = SiteProfileUtil.subfirmRole(sub, departBO.query(sub.getPrefix(), actionInstance.getSitePrefix()));
    }

    @Override
    protected List<String> roleAllowed() {
        // Hands back the roles set by accountVerify; called before that, it gives an empty list.
        return subroles;
    }

    @Override
    protected WebDataService service(BaseUserModel baseUserModel, AbstractBaseAction actionInstance,
            Map<String, Object> rawData) throws WebOSBOException {
        // return the account object data
        return new ObjectWebDataservice<BaseUserModel>(baseUserModel);
    }

    @Override
    protected JSONObject systemLogBuilder(Object resultData) {
        // A non-null result is serialised to JSON for the log, and null falls back to the base
        // class's log entry.
        return resultData != null ? JSONObject.fromObject(resultData) : super.systemLogBuilder(resultData);
    }
}
