/*
 * Accepts POST requests to device/geography from community users and answers with the plain string
 * SUCCESS. It does not read the site, subfirm or request parameters.
 */
package com.inet.xportal.module.web.plugin.dataservice;

import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.Map;

import javax.inject.Named;

@Named("devicegeography")
@XPortalDataService(roles="$community", description="Device Geography service")
@XPortalPageRequest(uri="device/geography", inherit=true, postMethod=true, result="json-xstream")
public class CloudDeviceGeoDataservice extends PluginSubfirmAbstraction {
	
	@Override
	protected final WebDataService service(SiteDataModel siteData, SubFirmProfile subfirm, AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
		return new ObjectWebDataservice("SUCCESS");
	}
}
