/*
 * Loads one published CMS site by the "siteName" request parameter, returning an empty CMSSite
 * when nothing is found.
 */
package com.inet.xportal.sphere.dataservice;

import com.inet.xportal.sphere.bo.CMSSiteBO;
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

@Named("cmsdesignsitepublishedload")
@XPortalDataService(description = "CMS Design service")
@XPortalPageRequest(uri = "cmsdesign/sitepublished/load", inherit = true, result = "json-xstream")
public class CMSSiteThemeLoadDataservice extends DataServiceMarker {

	@Inject
	private CMSSiteBO siteBO;

	@Override
	protected WebDataService service(AbstractBaseAction action, Map<String, Object> parameters) throws WebOSBOException {
		return new ObjectWebDataservice(publishedSite(XParamUtils.getString("siteName", parameters)));
	}

	/**
	 * Exposed to every user through ExposeAnnotation; siteName goes to CMSSiteBO.loadPublished
	 * unchanged, including null when the parameter is absent.
	 */
	@ExposeAnnotation(everyone = true, inherit = true)
	public CMSSite publishedSite(String siteName) {
		CMSSite cmss = siteBO.loadPublished(siteName);
		// A missing site yields a new CMSSite with no fields set instead of null, so callers can
		// read it without a null check.
		if (cmss == null) {
			cmss = new CMSSite();
		}
		return cmss;
	}

}
