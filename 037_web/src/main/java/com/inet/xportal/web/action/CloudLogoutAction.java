/*
 * Handles system/logout. It writes a system log entry, logs out the cleaned Shiro subject and
 * invalidates any existing HTTP session. It then pushes an identity holding the CAS logout address
 * for the json-xstream result.
 */
package com.inet.xportal.web.action;

import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.cache.CloudAASService;
import com.inet.xportal.web.data.IdentityDTO;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.util.SecurityUtil;

import javax.servlet.http.HttpSession;

import org.apache.shiro.subject.Subject;

/**
 * XPortal logout service.
 * 
 */
@XPortalPageRequest(uri = "system/logout", secure = "*", inherit = true, result = "json-xstream")
public class CloudLogoutAction extends AbstractBaseAction {

    private static final long serialVersionUID = 2785820045743947497L;

    /**
     * Any failure while writing the log entry is swallowed, so logging never blocks the logout.
     */
    protected final void systemLog() {

        try {
            ConfigureLoader.INSTANCE.serviceContext().systemLog(logMessageBuilder("systemlogout"));
        } catch (Throwable e) {
        }
    }

    @Override
    public String execute() throws Exception {
        logger.debug("Logout processing..");

        systemLog();

        // clean the authc session.
        Subject subject = SecurityUtil.sessionClean();
        if (subject != null) {
            logger.debug("Logout this process..");
            subject.logout();
        }

        // getSession(false) does not create a session, so a request without one skips this step.
        HttpSession session = this.getHttpServletRequest().getSession(false);
        if (session != null) {
            session.removeAttribute("__RequestAnalysis");
            session.invalidate();
        }

        // The address is the cached CAS server URL prefix followed by /logout.
        pushWebStack(new IdentityDTO(CloudAASService.INSTANCE.cache().getCasServerUrlPrefix() + "/logout"));

        return "success";
    }

}
