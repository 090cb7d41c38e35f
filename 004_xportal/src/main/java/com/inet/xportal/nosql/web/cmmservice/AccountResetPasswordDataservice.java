/*
 * Resets a user's password on request. The posted PasswordResetForm must carry a username and an
 * email, and the email must equal the one in the stored profile. Only then is a random password
 * from PasswordUtil.ramdomPassword(8) set and mailed to that address with the
 * ACCOUNT-PASSWORD-RESET letter template. A missing field adds a violation and throws
 * WebOSBOException to the caller. Inside the try block every failure, including an email mismatch,
 * is caught and turned into a FAIL identity, so the caller receives SUCCESS or FAIL.
 */
package com.inet.xportal.nosql.web.cmmservice;

import com.inet.xportal.common.profile.BaseAccountDTO;
import com.inet.xportal.nosql.web.bo.LetterTemplateBO;
import com.inet.xportal.nosql.web.data.PasswordResetForm;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.IdentityDTO;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.PasswordUtil;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Processing reset password account
 */
@Named("ldapfirmacctpwdreset")
@XPortalDataService(description = "Account Firm service")
@XPortalPageRequest(uri = "system/account/pwdreset",
    inherit = true,
    model = "com.inet.xportal.nosql.web.data.PasswordResetForm",
    result = "json-xstream")
public class AccountResetPasswordDataservice extends DataServiceMarker
{
    private static final Logger logger = LoggerFactory.getLogger(AccountResetPasswordDataservice.class);

    @Inject
    private LetterTemplateBO letterBO;

    protected WebDataService service(AbstractBaseAction webAction, Map<String, Object> args) throws WebOSBOException
    {
        PasswordResetForm account = webAction.getModel(PasswordResetForm.class);

        // Shiro's hasLength is false for both null and empty strings, so either case yields
        // USERNAME_MISSED.
        if (!StringUtils.hasLength(account.getUsername()))
        {
            logger.error("Username is required.");
            webAction.getViolation().add(new ViolationDTO("USERNAME", "USERNAME", 1, "USERNAME_MISSED"));
            throw new WebOSBOException("Bad request!");
        }

        if (!StringUtils.hasLength(account.getEmail()))
        {
            logger.error("Email is required.");
            webAction.getViolation().add(new ViolationDTO("EMAIL", "EMAIL", 1, "EMAIL_MISSED"));
            throw new WebOSBOException("Bad request!");
        }

        try
        {
            // The same value is stored by resetPassword and placed in the letter, so the user is
            // sent exactly the password that was set.
            String newPassword = PasswordUtil.ramdomPassword(8);

            // First step: Load account profile and check the email
            BaseAccountDTO profile = ConfigureLoader.INSTANCE.ini().getHdlUserProfile().loadAccountProfile(account.getUsername());
            if (profile == null || !account.getEmail().equals(profile.getEmail()))
            {
                logger.error("Email {} is not matched.", account.getEmail());
                webAction.getViolation().add(new ViolationDTO("EMAIL", "EMAIL", 1, "EMAIL_NOT_MATCHED"));
                throw new WebOSBOException("Bad request!");
            }

            // The password changes before the letter goes out; if sending then fails, the new
            // password is already in effect while the caller gets FAIL.
            ConfigureLoader.INSTANCE.ini().getHdlUserProfile().resetPassword(webAction.getFirmPrefix(), account.getUsername(), newPassword);

            // The template's displayname is filled from the profile's last name.
            Map<String, String> params = new HashMap<String, String>();
            params.put("displayname", profile.getLname());
            params.put("username", profile.getUsername());
            params.put("password", newPassword);
            // Step second: Send the information to account
            letterBO.letterNotify(webAction.getSiteID(),
                    webAction.getMultilangual(),
                    "ACCOUNT-PASSWORD-RESET",
                    profile.getEmail(),
                    params);
        }
        catch (Throwable ex)
        {
            // Catching Throwable also absorbs Errors and the WebOSBOException raised for a
            // mismatched email.
            logger.error("Reset password for account {} failed.", account.getUsername(), ex);
            return new ObjectWebDataservice(new IdentityDTO("FAIL"));
        }

        return new ObjectWebDataservice(new IdentityDTO("SUCCESS"));
    }

}
