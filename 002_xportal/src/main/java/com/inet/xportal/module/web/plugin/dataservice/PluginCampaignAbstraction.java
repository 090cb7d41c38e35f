/*
 * Narrows the subfirm service to one that also receives the organization's campaign codes: the
 * final four-argument service looks up the codes for the site's organization through the campaign
 * business object and passes them to the abstract five-argument service that subclasses implement.
 */
package com.inet.xportal.module.web.plugin.dataservice;

import com.inet.xportal.module.datacenter.bo.ClientCampaignBO;
import com.inet.xportal.module.web.util.FirmServiceUtil;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.List;
import java.util.Map;

import javax.inject.Inject;

public abstract class PluginCampaignAbstraction extends PluginSubfirmAbstraction {

	@Inject
	private ClientCampaignBO campaignBO;

	protected abstract WebDataService service(SiteDataModel sdm, SubFirmProfile subfirm, List<String> campaigns,
			AbstractBaseAction action, Map<String, Object> view) throws WebOSBOException;

	@Override
	protected final WebDataService service(SiteDataModel sdm, SubFirmProfile subfirm, AbstractBaseAction action,
			Map<String, Object> view) throws WebOSBOException {
		// The organization id comes from the site and subfirm pair, so the campaign codes are
		// those of that organization.
		return service(sdm, subfirm, campaignBO.queryCode(FirmServiceUtil.getOrganId(sdm, subfirm)), action, view);
	}
}
