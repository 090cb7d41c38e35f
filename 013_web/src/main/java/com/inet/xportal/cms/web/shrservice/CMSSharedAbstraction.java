/*
 * Base class for shared-content services. It seals the inherited service entry point so that each
 * request first loads the firms sharing with the current firm's CMS prefix, then passes that list
 * to the subclass's four-argument service.
 */
package com.inet.xportal.cms.web.shrservice;

import com.inet.xportal.cms.web.bo.CMSSharedBO;
import com.inet.xportal.cms.web.dataservice.CMSBaseAbstraction;
import com.inet.xportal.sphere.model.CMSFirm;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.apache.shiro.util.CollectionUtils;

public abstract class CMSSharedAbstraction extends CMSBaseAbstraction {

	@Inject
	protected CMSSharedBO sharedBO;

	@Override
	protected final WebDataService service(CMSFirm firm, AbstractBaseAction action, Map<String, Object> params)
			throws WebOSBOException {
		List<String> firms = firmShared(firm, action, params);
		// A null or empty list records a FIRM_SHARED field error on the action, but the call still
		// goes on into the subclass.
		if (CollectionUtils.isEmpty(firms)) {
			logger.error("There is no firm shared.");
			action.fieldError("FIRM_SHARED", "FIRM_SHARED_EMPTY");
		}
		return service(firmShared(firm, action, params), firm, action, params);
	}

	protected abstract WebDataService service(List<String> firmShared, CMSFirm firm, AbstractBaseAction action,
			Map<String, Object> params) throws WebOSBOException;

	/**
	 * The lookup uses only the current firm's CMS prefix; action and params are ignored.
	 */
	protected final List<String> firmShared(CMSFirm firm, AbstractBaseAction action, Map<String, Object> params) {
		return sharedBO.firms(getCMSPrefix(firm));
	}
}
