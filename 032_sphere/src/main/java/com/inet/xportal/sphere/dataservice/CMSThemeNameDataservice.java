/*
 * Returns the names of published themes as a JSON list. The first entry of the social
 * configuration is taken out of that list when present, so the client gets the published themes
 * minus that one name.
 */
package com.inet.xportal.sphere.dataservice;

import com.inet.xportal.sphere.bo.CMSSiteBO;
import com.inet.xportal.sphere.utils.ApplicationUtil;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ListWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

@Named("cmsdesignthemename")
@XPortalDataService(description = "CMS Design service")
@XPortalPageRequest(uri = "cmsdesign/themename", result = "json-xstream")
public class CMSThemeNameDataservice extends DataServiceMarker{

	@Inject
	private CMSSiteBO siteBO;
	@Override
	protected WebDataService service(AbstractBaseAction action, Map<String, Object> param) throws WebOSBOException {
		List<String> themes = siteBO.publishedTheme();
		// A null result becomes an empty list, and no removal is attempted.
		if(themes == null){
			themes = new ArrayList<String>();
		}
		else{
			// A single configuration entry is enough here, unlike the site query, which needs at
			// least two. socialConfigure is called up to three times.
			if(ApplicationUtil.socialConfigure() != null && ApplicationUtil.socialConfigure().length > 0){
				// List.remove(Object) drops only the first equal element and changes the list
				// returned by publishedTheme in place.
				themes.remove(ApplicationUtil.socialConfigure()[0]);
			}
		}
		return new ListWebDataservice(themes);
	}
	

	
}
