/*
 * Returns the published theme names from CMSSiteBO as a JSON list, using an empty list when there
 * are none.
 */
package com.inet.xportal.sphere.dataservice;

import com.inet.xportal.sphere.bo.CMSSiteBO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.ExposeAnnotation;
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
@XPortalPageRequest(uri = "cmsdesign/themename", inherit = true, result = "json-xstream")
public class CMSThemeNameDataservice extends DataServiceMarker {

	@Inject
	private CMSSiteBO siteBO;

	@Override
	protected WebDataService service(AbstractBaseAction action, Map<String, Object> parameters) throws WebOSBOException {
		return new ListWebDataservice(publishedTheme());
	}

	/**
	 * Exposed to every user through ExposeAnnotation; it takes no input, so each call returns the
	 * full list of published themes.
	 */
	@ExposeAnnotation(everyone = true, inherit = true)
	public List<String> publishedTheme() {
		List<String> theme = siteBO.publishedTheme();
		// A null list from the business object becomes an empty ArrayList, so the
		// ListWebDataservice always wraps a list.
		if (theme == null) {
			theme = new ArrayList<String>();
		}
		return theme;
	}

}
