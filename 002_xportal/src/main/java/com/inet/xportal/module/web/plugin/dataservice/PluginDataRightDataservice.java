/*
 * Serves the datarights/list page request as JSON for users with the firm user role: it queries
 * the data rights of the subfirm's organization for the current principal and wraps the result for
 * output.
 */
package com.inet.xportal.module.web.plugin.dataservice;

import com.inet.xportal.module.web.bo.DataRightBO;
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
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

@Named("datarightslist")
@XPortalDataService(roles = "$firm_user", description = "Data Rights service")
@XPortalPageRequest(uri = "datarights/list", inherit=true, result = "json-xstream")
public class PluginDataRightDataservice extends PluginSubfirmAbstraction {

	@Inject
	private DataRightBO rightBO;
	
	@Override
	protected WebDataService service(SiteDataModel sdm, SubFirmProfile subfirm, AbstractBaseAction action, Map<String, Object> view) throws WebOSBOException {
		// The application defaults to the action's own when the view has no appname, group may be
		// absent, and myshare defaults to true.
		SearchDTO shareResponse = rightBO.query(FirmServiceUtil.getOrganId(sdm, subfirm),
				XParamUtils.getString("appname", view, action.getApplication()),
				XParamUtils.getString("group", view), SecurityUtil.getPrincipal(), 
				XParamUtils.getBoolean("myshare", view, true));
		// A null query result becomes an empty SearchDTO, so the response always carries a result
		// object.
		return new ObjectWebDataservice(shareResponse != null ? shareResponse : new SearchDTO<>());
	}
		
	

}
