/*
 * Lists data from the DSS proxy in one of two ways. With a dbname parameter, it resolves that name
 * to a DSS source for the current application and returns its folders. Without one, it builds a
 * query from the firm prefix, application and organisation id and returns the account BO's result.
 */
package com.inet.xportal.nosql.web.dataservice;

import com.inet.xportal.nosql.web.bo.AccountBO;
import com.inet.xportal.nosql.web.bo.DataSSSourceBO;
import com.inet.xportal.nosql.web.util.SiteProfileUtil;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

@Named("systemdssplatform")
@XPortalDataService(description = "ODF format service")
@XPortalPageRequest(uri = "system/dssplatform", inherit = true, result = "json-xstream")
public class DSSPlatformTestDataservice extends DataServiceMarker {
	
	@Inject
	private AccountBO accountBO;

	@Inject
	private DataSSSourceBO sourceBO;

	@Override
	protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
		String dbName = XParamUtils.getString("dbname", params);
		// An empty dbname counts as absent, so the account query branch runs instead.
		if (StringUtils.hasLength(dbName)) {
			return new ObjectWebDataservice(SiteProfileUtil.dssProxy().folders(sourceBO.loadDssName(dbName, action.getApplication()), dbName));
		}
		return new ObjectWebDataservice(accountBO.dssQuery(accountBO.dssBuilder(action.getFirmPrefix(), action.getApplication(), action.getOrganId())));
	}

}
