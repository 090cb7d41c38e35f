/*
 * Returns published CMS sites filtered by the "type" request parameter, never null. It runs the
 * same PUBLISHED query as the published-sites service, driven by a differently named parameter.
 */
package com.inet.xportal.sphere.dataservice;

import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.sphere.bo.CMSSiteBO;
import com.inet.xportal.sphere.data.StatusType;
import com.inet.xportal.sphere.model.CMSSite;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.ExposeAnnotation;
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

@Named("cmsdesignthemescope")
@XPortalDataService(description = "CMS Design service")
@XPortalPageRequest(uri = "cmsdesign/themescope", inherit = true, result = "json-xstream")
public class CMSThemeScopeDataservice extends DataServiceMarker {

	@Inject
	private CMSSiteBO siteBO;

	@Override
	protected WebDataService service(AbstractBaseAction action, Map<String, Object> parameters) throws WebOSBOException {
		return new ObjectWebDataservice(themeScope(XParamUtils.getString("type", parameters)));
	}

	/**
	 * Exposed to every user through ExposeAnnotation; type is passed to CMSSiteBO.query as the
	 * filter, unchanged even when null or empty.
	 */
	@ExposeAnnotation(everyone = true, inherit = true)
	public SearchDTO<CMSSite> themeScope(String type) {
		SearchDTO<CMSSite> search = siteBO.query(StatusType.PUBLISHED, type);
		// A null query result is replaced with an empty SearchDTO, so the JSON response always
		// contains an object.
		if (search == null) {
			search = new SearchDTO<CMSSite>();
		}
		return search;
	}
	
}
