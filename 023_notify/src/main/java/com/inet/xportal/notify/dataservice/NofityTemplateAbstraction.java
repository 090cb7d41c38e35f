/*
 * Handles the common part of every notify-template request: it checks the caller's role and works
 * out which firm owns the templates. bizProtection refuses any caller who has neither the
 * "$sub_admin" nor the "$firm_admin" role, then runs the inherited check. The final two-argument
 * service looks up a sub-firm profile by the request's firm prefix, or falls back to the site's
 * profile. It then passes that firm to the abstract three-argument service. Subclasses can
 * override only the three-argument form, so each of them gets a resolved firm whose prefix scopes
 * their template work.
 */
package com.inet.xportal.notify.dataservice;

import com.inet.xportal.nosql.web.bo.SiteBO;
import com.inet.xportal.nosql.web.bo.SubFirmProfileBO;
import com.inet.xportal.nosql.web.data.FirmProfileDTO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.Map;

import javax.inject.Inject;

import org.apache.shiro.authz.UnauthorizedException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class NofityTemplateAbstraction extends DataServiceMarker {
    protected static final Logger logger = LoggerFactory.getLogger(NofityTemplateAbstraction.class);

    /**
     * Used only to find the sub-firm profile that matches the request's firm prefix.
     */
    @Inject
    private SubFirmProfileBO subfirmBO;

    /**
     * {@inheritDoc}
     */
    @Override
    protected void bizProtection(AbstractBaseAction action, Map<String, Object> parameters)
            throws UnauthorizedException {
        // Either role is enough, and the request is refused only when both checks fail.
        if (!action.matchedRoles(new String[]{"$sub_admin"})
                && !action.matchedRoles(new String[]{"$firm_admin"})) {
            logger.error("You are dinied by {} firm!", action.getFirmPrefix());
            // The violation is recorded on the action before the exception is thrown, so the
            // refusal reason stays attached to the request.
            action.getViolation().add(new ViolationDTO("SECURITY", "SECURITY", 1, "SECURITY_DINIED"));
            throw new UnauthorizedException("Bad request!");
        }

        // The inherited protection runs only for callers that have already passed the role check.
        super.bizProtection(action, parameters);
    }

    /**
     * <p>
     * service.
     * </p>
     *
     * @param firm {@link com.inet.xportal.nosql.web.data.FirmProfileDTO} object.
     * @param action {@link com.inet.xportal.web.action.AbstractBaseAction} object.
     * @param parameters a {@link java.util.Map} object.
     * @return a {@link com.inet.xportal.web.interfaces.WebDataService} object.
     * @throws com.inet.xportal.web.exception.WebOSBOException if any.
     */
    protected abstract WebDataService service(FirmProfileDTO firm, AbstractBaseAction action,
                                              Map<String, Object> parameters) throws WebOSBOException;

    /** {@inheritDoc} */
    @Override
    protected final WebDataService service(AbstractBaseAction action, Map<String, Object> parameters) throws WebOSBOException {
        // A null result means the firm prefix does not name a sub-firm.
        FirmProfileDTO subModel = subfirmBO.loadByPrefix(action.getFirmPrefix());
        if (subModel == null) {
            // For the fallback, SiteBO comes from the web context's bean cache instead of being
            // injected.
            SiteBO siteBo = WebContext.INSTANCE.cache().getBean(SiteBO.class);
            subModel = (FirmProfileDTO) siteBo.load(action.getSiteID());
            // The site profile's prefix is replaced with the web context value, so subclasses that
            // use firm.getPrefix() get that value.
            subModel.setPrefix(WebContext.INSTANCE.cache().getWebContext());
        }
        // Every subclass receives a non-null firm from one of the two branches above.
        return service(subModel, action, parameters);
    }
}
