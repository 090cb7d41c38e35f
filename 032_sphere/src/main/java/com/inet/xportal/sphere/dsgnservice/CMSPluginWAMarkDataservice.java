/*
 * Adds a new plugin package from the designer's request model. The name and home index must be
 * non-empty, and the name must not already belong to a package. Each failed check logs, adds a
 * violation to the action and throws WebOSBOException, so nothing is stored. A model that passes
 * is forced to type PLUGIN, status PUBLISHED and system widget, saved through packageBO, and
 * returned as JSON with its generated uuid filled in.
 */
package com.inet.xportal.sphere.dsgnservice;

import com.inet.xportal.sphere.bo.CMSPackageBO;
import com.inet.xportal.sphere.data.PackageType;
import com.inet.xportal.sphere.data.StatusType;
import com.inet.xportal.sphere.model.CMSPackage;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 设计界面新增插件的请求
 * 
 * 
 */
@Named("cmsdesignpluginmark")
@XPortalDataService(roles = { "$firm_designer" }, description = "CMS Design service")
@XPortalPageRequest(uri = "cmsdesign/plugin/mark", transaction = true, result = "json-xstream")
public class CMSPluginWAMarkDataservice extends DataServiceMarker {

	private static final Logger logger = LoggerFactory.getLogger(CMSPluginWAMarkDataservice.class);

	@Inject
	private CMSPackageBO packageBO;

	@Override
	protected WebDataService service(AbstractBaseAction action, Map<String, Object> params)
			throws WebOSBOException {
		// The request is bound onto a CMSPackage. Only name and home index are checked; every
		// other field is saved as the client sent it.
		CMSPackage plugin = action.getModel(CMSPackage.class);
		if (!StringUtils.hasLength(plugin.getName())) {
			logger.error("The plugin name is required.");
			action.getViolation().add(
					new ViolationDTO("PLUGIN_NAME", "PLUGIN_NAME", 1, "PLUGIN_NAME_MISSED"));
			throw new WebOSBOException("Bad request!");
		}

		if (!StringUtils.hasLength(plugin.getHomeIndex())) {
			logger.error("The plugin index is required.");
			action.getViolation().add(
					new ViolationDTO("PLUGIN_INDEX", "PLUGIN_INDEX", 1, "PLUGIN_INDEX_MISSED"));
			throw new WebOSBOException("Bad request!");
		}
		// Uniqueness is checked by name only, so a second request with the same name fails with
		// PLUGIN_NAME_FOUND.
		if (packageBO.existed(plugin.getName())) {
			logger.error("The plugin {} is existed.", plugin.getName());
			action.getViolation().add(
					new ViolationDTO("PLUGIN_NAME", "PLUGIN_NAME", 1, "PLUGIN_NAME_FOUND"));
			throw new WebOSBOException("Bad request!");
		}

		// These three values overwrite whatever the client sent. Because system widget is set to
		// true, CMSTemplateAbstraction.loadPackage refuses any template or plugin whose package
		// name resolves to a package created here.
		plugin.setType(PackageType.PLUGIN.name());
		plugin.setStatus(StatusType.PUBLISHED.name());
		plugin.setSystemWidget(true);

		// The uuid returned by add is copied back so the JSON response carries the stored
		// identity.
		String uuid = packageBO.add(plugin);
		plugin.setUuid(uuid);

		return new ObjectWebDataservice(plugin);
	}
}
