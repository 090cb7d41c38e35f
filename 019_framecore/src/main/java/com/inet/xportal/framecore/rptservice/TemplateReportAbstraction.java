/*
 * Base for report-template services that need the caller's firm context. The final two-argument
 * service loads the site for the action's site ID, then the firm profile by that site's firm
 * context and cloud domain, then the sub-firm the current principal belongs to. It stores all
 * three in instance fields, builds a FirmRegisterDTO through TaskRequestUtils and passes it to the
 * subclass's four-argument service.
 */
package com.inet.xportal.framecore.rptservice;

import com.inet.xportal.document.model.ObjectDocument;
import com.inet.xportal.expressway.data.FirmRegisterDTO;
import com.inet.xportal.framecore.util.TaskRequestUtils;
import com.inet.xportal.module.web.bo.FirmProfileBO;
import com.inet.xportal.module.web.model.FirmProfileModel;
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

import java.util.Map;

import javax.inject.Inject;

public abstract class TemplateReportAbstraction extends ReportAbstractionDataservice<ObjectDocument> {

	@Inject
	protected FirmProfileBO profileBO;

	@Inject
	protected SubFirmProfileBO subfirmBO;

	@Inject
	protected SiteBO siteBO;

	/**
	 * Filled on each call to the two-argument service. Until then the fields are null, and later
	 * calls overwrite them.
	 */
	private SiteDataModel siteData = null;
	private FirmProfileModel profile = null;
	private SubFirmProfile subfirm = null;

	@Inject
	private ReportTemplateBO reportBO;

	/**
	 * Exposes the injected ReportTemplateBO as the generic ReportTemplateAbstraction through a
	 * raw, unchecked cast.
	 */
	protected final ReportTemplateAbstraction<ObjectDocument> getTemplateBO() {
		return (ReportTemplateAbstraction) reportBO;
	}

	/**
	 * Subclass hook, called once the site, profile and sub-firm have been loaded.
	 */
	protected abstract WebDataService service(FirmRegisterDTO register, FirmProfileModel profile,
			AbstractBaseAction action, Map<String, Object> parameters) throws WebOSBOException;

	/**
	 * Reads the sub-firm stored by the two-argument service, so that service must run first on the
	 * same instance. Before then subfirm is null and this call throws.
	 */
	@Override
	protected String reportSiteID(AbstractBaseAction action, Map<String, Object> parameters) {
		return subfirm.getProfileID();
	}

	/**
	 * The order is fixed. The profile lookup needs siteData, and the register built at the end
	 * needs all three loaded objects.
	 */
	protected final WebDataService service(AbstractBaseAction action, Map<String, Object> parameters)
			throws WebOSBOException {
		siteData = siteBO.load(action.getSiteID());
		profile = profileBO.loadByDomain(siteData.getFirmContext(), siteData.getCloudDomain());
		subfirm = subfirmBO.loadByMember(action.getFirmPrefix(), SecurityUtil.getPrincipal());
		return service(TaskRequestUtils.loadFirmRegister(siteData, profile, subfirm), profile, action, parameters);
	}

}
