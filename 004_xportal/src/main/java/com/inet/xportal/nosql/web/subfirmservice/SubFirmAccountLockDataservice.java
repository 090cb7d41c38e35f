/*
 * Activates or deactivates one member account of a sub-firm. It runs the same usercode and
 * membership checks as the delete service, loads the account by code and sub-firm prefix, sets its
 * status from the enabled parameter and saves it. The updated account, or an empty model when none
 * was found, is returned and logged.
 */
package com.inet.xportal.nosql.web.subfirmservice;

import com.inet.xportal.nosql.web.bo.AccountBO;
import com.inet.xportal.nosql.web.model.AccountDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.security.AccountStatus;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import net.sf.json.JSONObject;

import org.apache.shiro.util.StringUtils;

/**
 * Lock or unlock an account
 * 
 */
@Named("subfirmaccountlock")
@XPortalDataService(roles = { "$sub_admin" }, systemLog = true, description = "SubFirm service")
@XPortalPageRequest(uri = "subfirm/account/lock", inherit = true, transaction = true, result = "json-xstream")
public class SubFirmAccountLockDataservice extends SubFirmBaseAbstraction {
    @Inject
    private AccountBO accountBO;

    @Override
    protected WebDataService service(SubFirmProfile profile, AbstractBaseAction actionInstance,
            Map<String, Object> rawData) throws WebOSBOException {
        String frCode = XParamUtils.getString("usercode", rawData);
        // Without a usercode the request fails with USER_CODE_MISSED and no account is touched.
        if (!StringUtils.hasLength(frCode)) {
            logger.error("Usercode is required!");
            actionInstance.getViolation().add(
                    new ViolationDTO("USER_CODE", "USER_CODE", 1, "USER_CODE_MISSED"));
            throw new WebOSBOException("Bad request!");
        }
        // Codes not assigned to this sub-firm are refused with USER_NOT_FOUND.
        if (!subfirmBO.memberAssigned(profile, frCode)) {
            logger.error("User {} is not found from this firm!", frCode);
            actionInstance.getViolation().add(
                    new ViolationDTO("USER", "USER", 1, "USER_NOT_FOUND"));
            throw new WebOSBOException("Bad request!");
        }
        AccountDataModel account = accountBO.checkUserFirm(frCode, profile.getPrefix());
        // Null here means no matching account for this prefix; the status change and save are then
        // skipped without an error.
        if (account != null) {
            // enabled defaults to true, so a request without it activates the account; only an
            // explicit false sets INACTIVATED.
            if (XParamUtils.getBoolean("enabled", rawData, true)) {
                account.setStatus(AccountStatus.ACTIVATED.name());
            } else {
                account.setStatus(AccountStatus.INACTIVATED.name());
            }
            // Saves under the loaded account's own uuid.
            accountBO.update(account.getUuid(), account);
        }
        return new ObjectWebDataservice<AccountDataModel>(account != null ? account : new AccountDataModel());
    }

    @Override
    protected JSONObject systemLogBuilder(Object resultData) {
        // A non-null result goes to the log as JSON; otherwise the base class builds the entry.
        return resultData != null ? JSONObject.fromObject(resultData) : super.systemLogBuilder(resultData);
    }
}
