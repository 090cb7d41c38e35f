/*
 * Updates the signed-in user's language. It first checks through the configured user-profile
 * handler that the account exists and fails with a generic error if it does not. It then stores
 * the intl parameter when one is given and echoes it back.
 */
package com.inet.xportal.nosql.web.cmmservice;

import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Named;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Biz Service for update the current user's language.<br>
 * <ul>
 * <li>key: intl:</li>
 * <li>Type: string:</li>
 * </ul>
 * 
 */

@Named("userprofilelanguageupdate")
@XPortalDataService(roles = { "$community" }, description = "Account Firm service")
@XPortalPageRequest(uri = "system/userprofile/languageupdate", transaction = true, inherit = true, result = "json-xstream")
public class UserProfileLangagueUpdateDataservice extends DataServiceMarker {

    // The logger is used only for the missing-account case.
    private static final Logger logger = LoggerFactory.getLogger(UserProfileLangagueUpdateDataservice.class);

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> paramap) throws WebOSBOException {
        // This check runs before any parameter is read, so an unknown account fails even when intl
        // is empty.
        if (ConfigureLoader.INSTANCE.ini().getHdlUserProfile().findByName(SecurityUtil.getPrincipal()) == null) {
            logger.error("The account {} is not existed from database.", SecurityUtil.getPrincipal());
            // The client sees only "Bad request!"; the principal is written to the server log
            // only.
            throw new WebOSBOException("Bad request!");
        }

        String intl = XParamUtils.getString("intl", paramap);
        // A missing or empty intl makes the call a no-op that returns that same value. A non-empty
        // value is passed to the handler as given.
        if (StringUtils.hasLength(intl)) {
            ConfigureLoader.INSTANCE.ini().getHdlUserProfile().updateLanguage(SecurityUtil.getPrincipal(), intl);
        }
        return new ObjectWebDataservice(intl);
    }

}
