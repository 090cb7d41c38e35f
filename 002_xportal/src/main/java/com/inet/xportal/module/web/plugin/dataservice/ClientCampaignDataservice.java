/*
 * Lists, one page at a time, the client firms of the requesting firm's campaigns as JSON. service
 * resolves the organ ID from the site or subfirm. It then asks ClientCampaignBO to fill in the
 * client IDs for the page and return the full count, and loads those firms through
 * FirmInformationBO.
 */
package com.inet.xportal.module.web.plugin.dataservice;

import com.inet.xportal.module.datacenter.bo.ClientCampaignBO;
import com.inet.xportal.module.web.bo.FirmInformationBO;
import com.inet.xportal.module.web.util.FirmServiceUtil;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

@Named("plugincampaignlist")
@XPortalDataService(description="Campaign service")
@XPortalPageRequest(uri="plugin/campaign/list", inherit=true, result="json-xstream")
public class ClientCampaignDataservice extends PluginSubfirmAbstraction {

	@Inject
	private ClientCampaignBO campaignBO;

	@Inject
	private FirmInformationBO firmBO;

	@Override
	protected final WebDataService service(SiteDataModel siteData, SubFirmProfile subfirm, AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
		int pageSize = getPageSize(params);
		// The offset is the page number times the page size, so page 2 with size 20 starts at 40.
		int offset = pageSize * getPageNumber(params);
		String organId = FirmServiceUtil.getOrganId(siteData, subfirm);
		List<String> clients = new ArrayList<String>();
		// client fills clients with the IDs for this page and returns the overall total. That
		// total replaces the firm query's own total, so paging reflects every client rather than
		// just this page. With no clients on the page, an empty SearchDTO is returned.
		int total = campaignBO.client(clients, organId, offset, pageSize);
		SearchDTO firms = null;
		if (clients.size() > 0) {
			firms = firmBO.query(clients);
			firms.setTotal(total);
		} else {
			firms = new SearchDTO();
		}
		return new ObjectWebDataservice(firms);
	}
}
