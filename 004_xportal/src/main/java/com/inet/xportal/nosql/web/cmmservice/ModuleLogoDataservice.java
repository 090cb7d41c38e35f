/*
 * Resolves a module's logo to a URI. The module is looked up by name, and its stored logo path is
 * joined either to the configured file-server path or to "/", depending on whether a file server
 * is enabled. A missing name or an unknown module raises WebOSBOException with a generic message,
 * while the log records the specific cause.
 */
package com.inet.xportal.nosql.web.cmmservice;

import com.inet.xportal.nosql.web.bo.ModuleBO;
import com.inet.xportal.nosql.web.model.ModuleDataModel;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.IdentityDTO;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.PageUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named("modulelogopicture")
@XPortalDataService(description = "Module service")
@XPortalPageRequest(uri = "system/module/picture", inherit = true, result = "json-xstream")
public class ModuleLogoDataservice extends DataServiceMarker {

	private static final Logger logger = LoggerFactory.getLogger(ModuleLogoDataservice.class);

	@Inject
	private ModuleBO moduleBO;

	@Override
	protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
		String moduleName = XParamUtils.getString("module", params);
		// Rejected before any lookup so that a null name never reaches the BO.
		if (!StringUtils.hasLength(moduleName)) {
			logger.error("Module name is required!");
			throw new WebOSBOException("Bad request!");
		}
		ModuleDataModel moduleDataModel = moduleBO.loadByName(moduleName);
		// An unknown name produces the same "Bad request!" message as a missing one; only the log
		// distinguishes them.
		if (moduleDataModel == null) {
			logger.error("Module {} is not found!", moduleName);
			throw new WebOSBOException("Bad request!");
		}
		// When a file server is configured, the logo path is built under its path rather than
		// under the web root.
		if (ConfigureLoader.INSTANCE.fileserver()) {
			return new ObjectWebDataservice(new IdentityDTO(PageUtil.uriBuilder(
					new String[] { ConfigureLoader.INSTANCE.fileserverPath(), moduleDataModel.getLogo() })));
		}
		// Without a file server the logo path is joined under "/" and returned as the IdentityDTO
		// value.
		return new ObjectWebDataservice(
				new IdentityDTO(PageUtil.uriBuilder(new String[] { "/", moduleDataModel.getLogo() })));
	}

}
