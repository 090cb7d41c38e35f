/*
 * Loads the content item behind one tab of the application summary resolved by the inherited
 * loader. The "cmsItemID" parameter must match one of the summary's elements after
 * tabgroupAdjustment. When it does, the item is loaded for that id, the site, the firm's CMS
 * prefix and the organization's owner id. An empty menu is reported as an error, while an
 * unmatched id or an unstored item yields an empty CMSItemModel instead.
 */
package com.inet.xportal.cms.web.marketplace.dataservice;

import com.inet.xportal.cms.web.bo.CMSItemBO;
import com.inet.xportal.cms.web.model.ApplicationSummary;
import com.inet.xportal.cms.web.model.CMSItemModel;
import com.inet.xportal.cms.web.util.SiteMenuUtil;
import com.inet.xportal.nosql.web.data.PairValueDTO;
import com.inet.xportal.sphere.model.CMSFirm;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.OrganizationDTO;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

@Named("applicationsummarytabload")
@XPortalPageRequest(uri = "application/summary/tabload", inherit = true, result = "json-xstream")
@XPortalDataService(description = "Application Tag service")
public class ApplicationSummaryTabLoadDataservice extends ApplicationSummaryBase {

    @Inject
    private CMSItemBO itemBO;

    @Override
    protected final WebDataService service(CMSFirm cmsFirm, OrganizationDTO organizationDTO, ApplicationSummary applicationSummary, AbstractBaseAction abstractBaseAction, Map<String, Object> prop) throws WebOSBOException {
        String id = XParamUtils.getString("cmsItemID", prop);
        if (!StringUtils.hasLength(id)) {
            logger.error("CMSItem ID is required.");
            abstractBaseAction.getViolation().add(new ViolationDTO("CMSTEM_ID", "CMSTEM_ID", 1, "CMSTEM_ID_MISSED"));
            throw new WebOSBOException("Bad request!");
        }
        // The adjustment runs before the element check, so elements that appear only after
        // adjustment still count as a menu.
        SiteMenuUtil.tabgroupAdjustment(abstractBaseAction.getSiteID(), getCMSPrefix(cmsFirm), getLanguage(abstractBaseAction, prop), applicationSummary, true);
        // A summary without elements fails with MENU_CONTEXT_EMPTY rather than returning an empty
        // item.
        if (CollectionUtils.isEmpty(applicationSummary.getElements())) {
            logger.error("There is no menu context for {} application.", applicationSummary.getName());
            abstractBaseAction.getViolation().add(new ViolationDTO("MENU_CONTEXT", "MENU_CONTEXT", 1, "MENU_CONTEXT_EMPTY"));
            throw new WebOSBOException("Bad request!");
        }

        // Only ids listed among the elements are loaded. For example, with elements whose uuids
        // are "x" and "y" and a cmsItemID of "z", the loop finds no match and a blank CMSItemModel
        // is returned.
        for (PairValueDTO pairValueDTO : applicationSummary.getElements()) {
            if (id.equals(pairValueDTO.getUuid())) {
                CMSItemModel itemModel = itemBO.loadByOwner(id, abstractBaseAction.getSiteID(), getCMSPrefix(cmsFirm), getOwnerId(organizationDTO));
                // An item not yet stored for this owner gives a blank model rather than an error.
                if (itemModel == null) {
                    itemModel = new CMSItemModel();
                }
                return new ObjectWebDataservice(itemModel);
            }
        }
        return new ObjectWebDataservice(new CMSItemModel());
    }
}
