/*
 * Returns the application summary resolved by the inherited loader as a JSON object. Before
 * wrapping it, SiteMenuUtil.tabgroupAdjustment is called with the request's site, the firm's CMS
 * prefix and the requested language, so the response reflects that call.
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
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.Map;

import javax.inject.Named;

@Named("applicationsummaryload")
@XPortalPageRequest(uri = "application/summary/load", inherit = true, result = "json-xstream")
@XPortalDataService(description = "Application service")
public class ApplicationSummaryLoadDataservice extends ApplicationSummaryBase {

    @Override
    protected WebDataService service(CMSFirm cmsFirm, OrganizationDTO organizationDTO, ApplicationSummary applicationSummary, AbstractBaseAction abstractBaseAction, Map<String, Object> prop) throws WebOSBOException {
        // The tabgroup and tabload services make the same call with the same arguments, so all
        // three work from matching tab elements for a given site, prefix and language.
        SiteMenuUtil.tabgroupAdjustment(abstractBaseAction.getSiteID(), getCMSPrefix(cmsFirm), getLanguage(abstractBaseAction, prop), applicationSummary, true);
        return new ObjectWebDataservice(applicationSummary);
    }
}
