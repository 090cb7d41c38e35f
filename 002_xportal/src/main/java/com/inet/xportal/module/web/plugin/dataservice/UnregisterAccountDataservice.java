/*
 * Serves the "mobile/unregister" JSON endpoint for community-role users. It maps the request data
 * into a RegisterDTO, asks the management service to unregister it for the current principal, and
 * returns the resulting Installation.
 */
package com.inet.xportal.module.web.plugin.dataservice;

import com.inet.xportal.module.web.api.MngmFactoryManager;
import com.inet.xportal.module.web.data.RegisterDTO;
import com.inet.xportal.module.web.model.Installation;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;

import java.util.Map;

import javax.inject.Named;

@Named("unifiedpushacctunregister")
@XPortalDataService(roles = "$community", description = "Unified push service")
@XPortalPageRequest(uri = "mobile/unregister", inherit = true, result = "json-xstream")
public class UnregisterAccountDataservice
		extends PluginSubfirmAbstraction {
	@Override
	protected WebDataService service(final SiteDataModel modelConfig,
			final SubFirmProfile modelSub,
			final AbstractBaseAction targetAction,
			@SuppressWarnings("unchecked") final Map<String, Object> data) throws WebOSBOException {
		// The principal comes from the security context, not the request data, so only the
		// logged-in user's registration is addressed.
		Installation result = MngmFactoryManager.INSTANCE.service().unregister(SecurityUtil.getPrincipal(),
				targetAction.getModel(RegisterDTO.class, data));
		// A null result is replaced with an empty Installation so the response always wraps an
		// object.
		if (result == null) {
			result = new Installation();
		}
		return new ObjectWebDataservice(result);
	}
}
