/*
 * Updates the tree navigation of a CMS application package and of its theme's templates from
 * request parameters, then returns the package. The "application" parameter names the package by
 * publisher. A parameter whose key equals that name carries the package's new navigation, and a
 * parameter keyed by a template UUID carries that template's navigation. Only templates in the
 * theme's page listing can change, and other keys are ignored.
 */
package com.inet.xportal.sphere.admservice;

import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.sphere.bo.CMSPackageBO;
import com.inet.xportal.sphere.bo.CMSTemplateBO;
import com.inet.xportal.sphere.model.CMSPackage;
import com.inet.xportal.sphere.model.CMSTemplate;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named("cmsapplicationnavupdate")
@XPortalDataService(roles = "$firm_admin", description = "CMS Application service")
@XPortalPageRequest(uri = "cms/application/navupdate", transaction = true, result = "json-xstream")
public class CMSApplicationNavUpdateDataservice extends DataServiceMarker {

	private static final Logger logger = LoggerFactory.getLogger(CMSApplicationNavUpdateDataservice.class);

	@Inject
	private CMSPackageBO packageBO;

	@Inject
	private CMSTemplateBO templateBO;

	@Override
	protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
		// A missing or empty name fails with APPLICATION_MISSED before any lookup, so the business
		// objects never get a blank key.
		String applicationName = XParamUtils.getString("application", params);
		if (!StringUtils.hasLength(applicationName)) {
			logger.error("The application name is required.");
			action.getViolation().add(new ViolationDTO("APPLICATION", "APPLICATION", 1, "APPLICATION_MISSED"));
			throw new WebOSBOException("Bad request!");
		}

		CMSPackage cmsp = packageBO.loadByPublisher(applicationName);
		if (cmsp == null) {
			logger.error("The application {} is not found.", applicationName);
			action.getViolation().add(new ViolationDTO("APPLICATION", "APPLICATION", 1, "APPLICATION_NOT_FOUND"));
			throw new WebOSBOException("Bad request!");
		}

		// The application name is also the parameter key: with application=blog, a parameter named
		// blog holds the new navigation. Without that key the stored package is left untouched.
		if (params.containsKey(applicationName)) {
			cmsp.setTreenav(XParamUtils.getString(applicationName, params, cmsp.getTreenav()));
			packageBO.updateNavByPublisher(applicationName, cmsp);
		}

		// Templates are looked up by the package name, not the publisher, and a null result or a
		// total of zero skips the loop.
		SearchDTO dto = templateBO.pageOfTheme(cmsp.getName());
		if (dto != null && dto.getTotal() > 0) {
			for (CMSTemplate template : (List<CMSTemplate>) dto.getItems()) {
				if (params.containsKey(template.getUuid())) {
					template.setTreenav(XParamUtils.getString(template.getUuid(), params, template.getTreenav()));
					templateBO.update(template.getUuid(), template);
				}
			}
		}

		return new ObjectWebDataservice(cmsp);
	}

}
