/*
 * Common entry point for menu data services. It resolves the applications available to the
 * signed-in user under the action's firm prefix and loads the menu models for those application
 * names. It then hands the username, the models and the original request to the subclass's service
 * method. When no applications are found, the subclass receives an empty SearchDTO instead of
 * querying menus.
 */
package com.inet.xportal.nosql.web.cmmservice;

import com.inet.xportal.nosql.web.bo.MenuBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.data.ApplicationDTO;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.model.TWPDataModel;
import com.inet.xportal.web.util.SecurityUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.apache.shiro.util.CollectionUtils;

public abstract class MenuSystemAbstraction extends DataServiceMarker {

	@Inject
	private MenuBO menuBO;

	/**
	 * Declared final so that every subclass goes through the application lookup and gets models
	 * already filtered by the user's applications.
	 */
	@Override
	protected final WebDataService service(AbstractBaseAction action, Map<String, Object> params)
			throws WebOSBOException {
		String username = SecurityUtil.getPrincipal();
		List<ApplicationDTO> applicationDTOs = ConfigureLoader.INSTANCE.ini().getServiceContext()
				.application(action.getFirmPrefix(), username);
		if (CollectionUtils.isEmpty(applicationDTOs)) {
			return service(username, new SearchDTO<TWPDataModel>(), action, params);
		}
		// Application names are used as the region keys for the menu query, in the order the
		// service context returned them.
		List<String> regions = new ArrayList<>();
		for (ApplicationDTO rt : applicationDTOs) {
			regions.add(rt.getName());
		}
		return service(username, menuBO.query(regions), action, params);
	}

	/**
	 * Subclasses build the response from the prepared models; the models may be empty but are
	 * never null from this class.
	 */
	protected abstract WebDataService service(String username, SearchDTO<TWPDataModel> models, AbstractBaseAction action,
			Map<String, Object> params) throws WebOSBOException;
}
