/*
 * Serves the datarights/delete page request inside a transaction: it binds a DataRight from the
 * request, stamps it with the application, organization and current principal, removes it through
 * the data-right business object, and returns the bound object as JSON.
 */
package com.inet.xportal.module.web.plugin.dataservice;

import com.inet.xportal.module.web.bo.DataRightBO;
import com.inet.xportal.module.web.model.DataRight;
import com.inet.xportal.module.web.util.FirmServiceUtil;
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

import org.apache.shiro.util.StringUtils;

@Named("datarightsdelete")
@XPortalDataService(roles = "$firm_user", description = "Data Rights service")
@XPortalPageRequest(uri = "datarights/delete", inherit=true, transaction = true, result = "json-xstream")
public class PluginDataRightDeleteDataservice extends PluginSubfirmAbstraction {
	
	@Inject
	private DataRightBO rightBO;

	@Override
	protected WebDataService service(SiteDataModel sdm, SubFirmProfile subfirm, AbstractBaseAction action, Map<String, Object> view) throws WebOSBOException {
		DataRight control = action.getModel(DataRight.class);
		// Application, firm and owner are set after binding, so any values the request sent for
		// these fields are replaced; appname in the view still picks the application, defaulting
		// to the action's.
		control.setApplication(XParamUtils.getString("appname", view, action.getApplication()));
		control.setFirm(FirmServiceUtil.getOrganId(sdm, subfirm));
		control.setOwner(SecurityUtil.getPrincipal());
		
		// A missing UUID is logged and recorded on the action as a field error under UUID.
		if(!StringUtils.hasLength(control.getUuid())) {
			logger.error("UUID of this share is requiired.");
			action.fieldError("UUID", "UUID_MISSED");
		}
		
		rightBO.remove(control);
		return new ObjectWebDataservice(control);
	}
		
	

}
