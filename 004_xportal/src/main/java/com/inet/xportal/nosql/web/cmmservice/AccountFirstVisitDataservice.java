/*
 * Handles a community user's first visit to a site by linking the signed-in principal to the
 * site's account and organisation domains, then logging the subject out and invalidating the HTTP
 * session. The page annotation declares a transactional JSON request whose required redirect goes
 * to the welcome page. A failure during linking or logout switches the redirect to the first-visit
 * URL instead. The JSON reply carries SUCCESS in both cases, so the redirect is the only sign of
 * failure.
 */
package com.inet.xportal.nosql.web.cmmservice;

import com.inet.xportal.nosql.web.bo.SiteBO;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.util.SiteProfileUtil;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.annotation.XPortalRedirect;
import com.inet.xportal.web.data.IdentityDTO;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;
import javax.servlet.http.HttpSession;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.subject.Subject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Processing firstvisit account
 */
@Named("accountfirstvisit")
@XPortalDataService(roles = "$community", description = "Account First Visist service")
@XPortalPageRequest(uri = "system/account/firstvisit",
    redirect = @XPortalRedirect(path = "system/account/welcome", optional = false),
    transaction = true,
    inherit = true,
    result = "json-xstream")
public class AccountFirstVisitDataservice extends DataServiceMarker
{
    private static final Logger logger = LoggerFactory.getLogger(AccountFirstVisitDataservice.class);

    @Inject
    private SiteBO firmProfileBO;

    protected WebDataService service(AbstractBaseAction webAction, Map<String, Object> args) throws WebOSBOException
    {
        String password = XParamUtils.getString("password", args);
        // Loaded outside the try block, so a failure here goes straight to the caller and does not
        // switch the redirect.
        SiteDataModel firm = firmProfileBO.load(webAction.getSiteID());

        // Both domains come from the site record plus the firm prefix, and the principal is read
        // here, before the logout below clears the subject.
        try
        {
            // First step: Update account profile
            ConfigureLoader.INSTANCE.ini().getHdlUserProfile().addAccountToFirm(SiteProfileUtil.getAccountDomain(firm,
                    webAction.getFirmPrefix()),
                    SiteProfileUtil.getOrgDomain(firm,
                            webAction.getFirmPrefix()),
                    SecurityUtil.getPrincipal());

            // Logout current user
            Subject currentUser = SecurityUtils.getSubject();
            // Shiro's logout drops the subject's principals, which is why the linking step has to
            // come first.
            if (currentUser != null)
            {
                currentUser.logout();
            }

            // Invalidate current session
            HttpSession session = webAction.getHttpServletRequest().getSession(false);
            // With false, getSession returns null instead of creating a session, so nothing is
            // invalidated when no session exists.
            if (session != null)
            {
                session.invalidate();
            }
        }
        catch (Exception ex)
        {
            // Logged at debug level only; linking may already have succeeded if the failure came
            // from logout or invalidation.
            logger.debug("Update profile of this account was fail.", ex);
            webAction.setRedirectPage("cloud/first-visit/url");
        }

        return new ObjectWebDataservice(new IdentityDTO("SUCCESS"));
    }

}
