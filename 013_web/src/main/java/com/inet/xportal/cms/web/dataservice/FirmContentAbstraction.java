package com.inet.xportal.cms.web.dataservice;

import com.inet.xportal.module.web.api.MngmFactoryManager;
import com.inet.xportal.module.web.model.FirmInformation;
import com.inet.xportal.sphere.model.CMSFirm;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.cache.OrganizationManager;
import com.inet.xportal.web.data.OrganizationDTO;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.Map;

import org.apache.shiro.authz.UnauthenticatedException;
import org.apache.shiro.util.StringUtils;

/**
 * Base for CMS services that need the owner organization of the current
 * context prefix.
 */
public abstract class FirmContentAbstraction extends CMSContextAbstraction {

    /**
     * Get OrganId identification number
     *
     * @param organItem owner object OrganizationDTO
     * @return organization identification code
     */
    protected final String getOwnerId(OrganizationDTO organItem) {
        return organItem.getOrganId();
    }

    /**
     * Extract organization FirmInformation object from the
     * organization item, caching it in the session.
     *
     * @param item organization item
     * @param action action
     * @return FirmInformation
     */
    protected final FirmInformation getOwner(OrganizationDTO item, AbstractBaseAction action) {
        FirmInformation owner = null;
        if (item != null && StringUtils.hasLength(item.getOrganId())) {
            owner = (FirmInformation) action.getHttpServletRequest().getSession().getAttribute("__owner_" + item.getOrganId());

            if (owner == null) {
                owner = MngmFactoryManager.INSTANCE.service().organization(null, item.getOrganId());

                action.getHttpServletRequest().getSession().setAttribute("__owner_" + item.getOrganId(), owner);
            }
        }

        return owner;
    }

    /**
     * Resolve the owner organization of the current context prefix.
     *
     * @param firm CMS firm
     * @param serviceData service parameters
     * @param action action
     * @return OrganizationDTO object for the prefix
     */
    protected final OrganizationDTO getOwner(CMSFirm firm, Map<String, Object> serviceData, AbstractBaseAction action) {
        OrganizationDTO organItem = OrganizationManager.INSTANCE.getOrganItem(getCMSPrefix(action));

        if (organItem != null && StringUtils.hasLength(organItem.getOrganId())) {
            return organItem;
        }

        logger.error("User request is not validate with {} prefix.", getCMSPrefix(action));
        action.getViolation().add(new ViolationDTO("ACCESS_RESTRICTED", "ACCESS_RESTRICTED", 1,
                "ACCESS_RESTRICTED"));
        throw new UnauthenticatedException("Access denied!");
    }

    @Override
    protected final WebDataService service(CMSFirm firm, AbstractBaseAction action, Map<String, Object> serviceData) throws WebOSBOException {
        return service(firm, getOwner(firm, serviceData, action), action, serviceData);
    }

    protected abstract WebDataService service(CMSFirm firm, OrganizationDTO owner, AbstractBaseAction action, Map<String, Object> serviceData) throws WebOSBOException;
}
