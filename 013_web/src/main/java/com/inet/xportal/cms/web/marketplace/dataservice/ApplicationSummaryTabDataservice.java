/*
 * Returns only the tab elements of the application summary resolved by the inherited loader, as a
 * JSON list. They are read after the same tabgroupAdjustment call that the load service makes.
 */
package com.inet.xportal.cms.web.marketplace.dataservice;

import com.inet.xportal.cms.web.model.ApplicationSummary;
import com.inet.xportal.cms.web.util.SiteMenuUtil;
import com.inet.xportal.sphere.model.CMSFirm;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.OrganizationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ListWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.Map;

import javax.inject.Named;

@Named("applicationsummarytabgroup")
@XPortalPageRequest(uri = "application/summary/tabgroup", inherit = true, result = "json-xstream")
@XPortalDataService(description = "Application service")
public class ApplicationSummaryTabDataservice extends ApplicationSummaryBase {

    @Override
    protected final WebDataService service(CMSFirm cmsFirm, OrganizationDTO organizationDTO, ApplicationSummary applicationSummary, AbstractBaseAction abstractBaseAction, Map<String, Object> prop) throws WebOSBOException {
        SiteMenuUtil.tabgroupAdjustment(abstractBaseAction.getSiteID(), getCMSPrefix(cmsFirm), getLanguage(abstractBaseAction, prop), applicationSummary, true);
        // The elements are read after the adjustment, so the list reflects this request's site,
        // CMS prefix and language. The summary itself is not included in the response.
        return new ListWebDataservice(applicationSummary.getElements());
    }
}
