/*
 * Marks a CMS application for removal instead of deleting it. It loads the application named by
 * the "application" parameter, sets its pending change to UNPUBLISHED with a fresh update time,
 * and saves it. The record and its packages stay in place until CMSApplicationBO.publish applies
 * pending changes, which deletes applications whose change is UNPUBLISHED.
 */
package com.inet.xportal.sphere.admservice;

import com.inet.xportal.sphere.bo.CMSApplicationBO;
import com.inet.xportal.sphere.data.StatusType;
import com.inet.xportal.sphere.model.CMSApplication;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named("cmsapplicationremove")
@XPortalDataService(roles = "$firm_admin", description = "CMS Application service")
@XPortalPageRequest(uri = "cms/application/remove", transaction = true, result = "json-xstream")
public class CMSApplicationRemoveDataservice extends DataServiceMarker {

	private static final Logger logger = LoggerFactory.getLogger(CMSApplicationRemoveDataservice.class);

	@Inject
	private CMSApplicationBO appBO;

	@Override
	protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
		String applicationName = XParamUtils.getString("application", params);
		if (!StringUtils.hasLength(applicationName)) {
			logger.error("The application name is required.");
			action.getViolation().add(new ViolationDTO("APPLICATION", "APPLICATION", 1, "APPLICATION_MISSED"));
			throw new WebOSBOException("Bad request!");
		}

		// The lookup is by application name only, so an ObjectId string is treated as a name and
		// reports APPLICATION_NOT_FOUND unless an application carries that name.
		CMSApplication application = appBO.loadByName(applicationName);
		if (application == null) {
			logger.error("The application {} is not found.", applicationName);
			action.getViolation().add(new ViolationDTO("APPLICATION", "APPLICATION", 1, "APPLICATION_NOT_FOUND"));
			throw new WebOSBOException("Bad request!");
		}

		// Only changed is set and status keeps its value, so the two now differ and
		// CMSApplicationBO.modified reports pending work, unless status already holds UNPUBLISHED.
		application.setChanged(StatusType.UNPUBLISHED.name());
		application.setUpdate(System.currentTimeMillis());
		appBO.update(application.getUuid(), application);

		return new ObjectWebDataservice(application);
	}

}
