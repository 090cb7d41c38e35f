/*
 * Returns the CMS configuration for cms/config as a ConfigDTO built from the config manager's
 * created and publish values.
 */
package com.inet.xportal.cms.web.dataservice;

import com.inet.xportal.cms.web.config.CMSConfigManager;
import com.inet.xportal.cms.web.data.ConfigDTO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * CMS Config data service class
 *
 */
@Named("cmsconfig")
@XPortalDataService(description = "CMS config service")
@XPortalPageRequest(uri = "cms/config", result = "json-xstream")
public class CMSConfigDataservice extends DataServiceMarker {
	@Inject
	private CMSConfigManager configManager;

	/**
	 * Extends DataServiceMarker directly, so this service resolves no CMS prefix or firm and runs
	 * no firm access check before answering. A new ConfigDTO is built on every call from the
	 * manager's current values.
	 */
	@Override
	protected WebDataService service(AbstractBaseAction action, Map<String, Object> req) throws WebOSBOException {
		return new ObjectWebDataservice(
				new ConfigDTO(configManager.created(), configManager.created(), configManager.publish()));
	}
}
