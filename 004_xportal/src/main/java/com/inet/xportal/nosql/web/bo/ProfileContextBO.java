/*
 * Resolves the site profile for the current context by passing the site ID from the injected
 * WebRequestScope to SiteBO.load.
 */
package com.inet.xportal.nosql.web.bo;

import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.web.context.WebRequestScope;
import com.inet.xportal.web.exception.WebOSBOException;

import javax.inject.Inject;

public class ProfileContextBO {

	@Inject
	private WebRequestScope contextBO;
	
	@Inject
	private SiteBO siteBO;
	
	public SiteDataModel profile() throws WebOSBOException {
		return this.siteBO.load(contextBO.getSiteID());
	}
}
