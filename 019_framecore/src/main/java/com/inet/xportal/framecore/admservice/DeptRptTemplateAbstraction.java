/*
 * Base for department report template services. It ties each request to the caller's sub-firm or,
 * when there is none, to the site. The final request-level service loads the site and the caller's
 * sub-firm profile, writes the chosen id as subfirmID into the action's request parameters, and
 * then calls the subclass overload with both objects. reportSiteID prefers a subfirmID parameter
 * over the inherited site id.
 */
package com.inet.xportal.framecore.admservice;

import com.inet.xportal.document.model.ObjectDocument;
import com.inet.xportal.nosql.web.bo.SiteBO;
import com.inet.xportal.nosql.web.bo.SubFirmProfileBO;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.report.bo.ReportTemplateAbstraction;
import com.inet.xportal.report.bo.ReportTemplateBO;
import com.inet.xportal.report.tmplservice.ReportAbstractionDataservice;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;

/**
 * 
 * Department report template abstraction service
 * 
 */
public abstract class DeptRptTemplateAbstraction extends ReportAbstractionDataservice<ObjectDocument> {

	@Inject
	protected SubFirmProfileBO subfirmBO;

	@Inject
	protected SiteBO siteBO;

	@Inject
	private ReportTemplateBO reportBO;

	protected ReportTemplateAbstraction<ObjectDocument> getTemplateBO() {
		// The raw cast widens ReportTemplateBO to the generic template type the report base class
		// expects.
		return (ReportTemplateAbstraction) reportBO;
	}

	@Override
	protected String reportSiteID(AbstractBaseAction action, Map<String, Object> parameters) {
		return XParamUtils.getString("subfirmID", parameters, super.reportSiteID(action, parameters));
	}

	protected abstract WebDataService service(SiteDataModel site, SubFirmProfile profile, AbstractBaseAction action,
			Map<String, Object> parameters) throws WebOSBOException;

	/**
	 * Get sub-firm profile. 
	 */
	protected SubFirmProfile loadSubFirmProfile(AbstractBaseAction action, Map<String, Object> parameters) {
		// Looks up the profile by the action's firm prefix and the current principal. Subclasses
		// may override this to choose another profile.
		return subfirmBO.loadByMember(action.getFirmPrefix(), SecurityUtil.getPrincipal());
	}

	protected final WebDataService service(AbstractBaseAction action, Map<String, Object> parameters)
			throws WebOSBOException {
		SiteDataModel site = siteBO.load(action.getSiteID());
		SubFirmProfile profile = loadSubFirmProfile(action, parameters);
		// When the caller has no profile, the site's uuid is used as subfirmID, so subfirmID is
		// always set before the subclass runs.
		if (profile == null)
			action.getRequestParams().put("subfirmID", site.getUuid());
		else
			action.getRequestParams().put("subfirmID", profile.getUuid());
		return service(site, profile, action, parameters);
	}
}
