package com.inet.xportal.web.admservice;

import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.ProfileDTO;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.deployer.DeployHandler;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ListWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.JSONUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Named;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Lists the module profiles of the caller's site. service queries the site's profile DeployHandler
 * with the servlet context, site ID, site prefix and false, which returns a map from module name
 * to an array of strings. The third element of each array is parsed from JSON into a ProfileDTO,
 * and the collected DTOs are returned as a list.
 */
@Named("moduleprofilelist")
@XPortalDataService(roles = "$firm_admin", description = "Module list service")
@XPortalPageRequest(uri = "system/module/list", inherit = true, result = "json-xstream")
public class ModuleDataservice extends DataServiceMarker {
	private static final Logger LOG = LoggerFactory.getLogger(ModuleDataservice.class);

	@Override
	protected WebDataService service(AbstractBaseAction action,
			Map<String, Object> params) throws WebOSBOException {
		DeployHandler profileHandler = ConfigureLoader.INSTANCE.ini().getSiteHandler().getProfileHandler();
		LOG.debug("Get all modules..");
		List<ProfileDTO> result = new ArrayList<>();
		// A null or empty map yields an empty result list.
		Map<String, String[]> all = profileHandler.query(action.getServletContext(), action.getSiteID(), action.getSitePrefix(), false);
		if (all != null && all.size() > 0) {
			for (String module : all.keySet()) {
				LOG.debug("Process module {} ...", module);
				String[] contents = all.get(module);
				// An entry is skipped unless its array has at least three elements and the third
				// is non-empty. For example, a two-element array, or a third element of "", adds
				// nothing.
				if (contents != null && contents.length > 2 && StringUtils.hasLength(contents[2])) {
					ProfileDTO dto = JSONUtils.toObject(contents[2], ProfileDTO.class);
					// When a home icon is set, it overwrites the logo. An empty home icon leaves
					// the parsed logo as it was.
					if (StringUtils.hasLength(dto.getHomeicon()))
						dto.setLogo(dto.getHomeicon());
					result.add(dto);
				}
			}
		}
		return new ListWebDataservice<ProfileDTO>(result);
	}

}
