/*
 * Base class for data services that act on one firm of the caller. The final service method loads
 * the firm from the action's firm prefix and the principal, then runs the memberNotAllowed hook,
 * and only after both pass does it hand the loaded firm to the subclass's abstract service. If
 * either check fails, a violation is added to the action and UnauthorizedException is thrown, so
 * subclasses never receive a null firm.
 */
package com.inet.xportal.sphere.cmmservice;

import com.inet.xportal.sphere.bo.CMSFirmBO;
import com.inet.xportal.sphere.model.CMSFirm;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;

import java.util.Map;

import javax.inject.Inject;

import org.apache.shiro.authz.UnauthorizedException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class CMSFirmAbstraction extends DataServiceMarker {

    protected static final Logger logger = LoggerFactory.getLogger(CMSFirmAbstraction.class);

    @Inject
    protected CMSFirmBO firmBO;

    /**
     * By default every caller whose firm lookup succeeded is let through; subclasses override this
     * hook and return true to deny the request.
     */
    protected boolean memberNotAllowed(String firm, AbstractBaseAction action, Map<String, Object> params) {
        return false;
    }

    protected abstract WebDataService service(CMSFirm weblog, AbstractBaseAction action, Map<String, Object> params)
            throws WebOSBOException;

    @Override
    protected final WebDataService service(AbstractBaseAction action, Map<String, Object> params)
            throws WebOSBOException {
        CMSFirm firm = firmBO.loadByName(action.getFirmPrefix(), SecurityUtil.getPrincipal());
        if (firm == null) {
            logger.error("You are denied by this request.");
            // The violation is recorded before the throw, so the action carries the reason along
            // with the exception.
            action.getViolation().add(new ViolationDTO("CMSFirm", "ACTION", 1, "WEBLOG_INVALIAD_REQUIRED"));
            throw new UnauthorizedException("You are denied by this request");
        }

        if (this.memberNotAllowed(action.getFirmPrefix(), action, params)) {
            logger.error("You are denied by this request.");
            action.getViolation().add(new ViolationDTO("CMSFirm", "ACTION", 1, "WEBLOG_INVALIAD_REQUIRED"));
            throw new UnauthorizedException("You are denied by this request");
        }
        return this.service(firm, action, params);
    }
}
