/*
 * Serves as the base for link services. The final biz entry point loads the link named by the
 * "uuid" parameter and hands it to the subclass's link-aware biz. A missing id or an unknown link
 * records a violation on the action and throws, so the subclass step never runs. Subclasses that
 * override loadLink can skip the lookup. cmsMode defaults to 0.
 */
package com.inet.xportal.cms.web.dataservice;

import com.inet.base.util.StringUtils;
import com.inet.xportal.cms.web.bo.CMSLinkBO;
import com.inet.xportal.cms.web.model.CMSLinkModel;
import com.inet.xportal.sphere.model.CMSFirm;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;

public abstract class CMSLinkAbstraction extends AuthorContextAbstraction {

    @Inject
    protected CMSLinkBO linkBO;

    @Override
    protected int cmsMode(AbstractBaseAction action, Map<String, Object> params) {
        return 0;
    }

    /**
     * Both failures add a LINK_ID violation before throwing, so the caller gets a reason code:
     * LINK_ID_MISSED for an empty parameter and LINK_NOT_FOUND when the lookup returns null.
     */
    protected CMSLinkModel loadLink(CMSFirm firm, AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        String id = XParamUtils.getString("uuid", params);
        if (!StringUtils.hasLength(id)) {
            logger.error("Link ID is required.");
            action.getViolation().add(new ViolationDTO("LINK_ID", "LINK_ID", 1, "LINK_ID_MISSED"));
            throw new WebOSBOException("Bad request!");
        }

        CMSLinkModel link = linkBO.loadByID(action.getSiteID(), getCMSPrefix(firm), id);
        if (null == link) {
            logger.error("Link {} is not found.", id);
            action.getViolation().add(new ViolationDTO("LINK_ID", "LINK_ID", 1, "LINK_NOT_FOUND"));
            throw new WebOSBOException("Bad request!");
        }

        return link;
    }

    /**
     * Receives the link returned by loadLink; it is null only where a subclass overrides loadLink
     * to return null.
     */
    protected abstract WebDataService biz(CMSFirm firm, CMSLinkModel link, AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException;

    @Override
    protected final WebDataService biz(CMSFirm firm, AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        // The link is loaded before the subclass runs, so a failed lookup ends the request before
        // any business step.
        return biz(firm, loadLink(firm, action, params), action, params);
    }
}
