package com.inet.xportal.web.admservice;

import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.cache.MenuManager;
import com.inet.xportal.web.data.MenuDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ListWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Named;

/**
 * Lists the menus in MenuManager's cache that belong to the caller's site, returning a reduced
 * copy of each.
 */
@Named("menulist")
@XPortalDataService(roles = "$firm_admin", description = "Menu list service")
@XPortalPageRequest(uri = "system/menu/list", result = "json-xstream")
public class MenuDataservice extends DataServiceMarker {

	@Override
	protected WebDataService service(AbstractBaseAction action,
			Map<String, Object> params) throws WebOSBOException {
		// The list stays empty when no cached menu matches the site, and an empty list is still
		// returned.
		List<MenuDTO> nm = new ArrayList<>();
		for (String mId : MenuManager.INSTANCE.cache().getKeys()) {
			MenuDTO m = MenuManager.INSTANCE.cache().getItem(mId);
			// Only menus whose site equals the request's site ID are kept. Each is copied into a
			// new MenuDTO holding just its UUID, name and site, so other fields of the cached
			// entry are left out of the response.
			if (m.getSite().equals(action.getSiteID()))
				nm.add(new MenuDTO(m.getUuid(), m.getName(), m.getSite()));
		}
		return new ListWebDataservice<>(nm);
	}

}
