/*
 * Looks up a widget through WidgetManager by the "widget" request parameter within the action's
 * site, and returns it as a TileDTO.
 */
package com.inet.xportal.web.dataservice;

import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.cache.WidgetManager;
import com.inet.xportal.web.data.TileDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Named;

@Named("widgetfindbyname")
@XPortalDataService(description = "Widgets service")
public class WidgetFindByNameDataservice extends DataServiceMarker {

	@Override
	protected WebDataService service(final AbstractBaseAction action, final Map<String, Object> request) throws WebOSBOException {
		// The site id and the widget name are passed to getByName in that order; a missing
		// "widget" parameter is passed on as whatever XParamUtils returns.
		TileDTO res = WidgetManager.INSTANCE.getByName(action.getSiteID(), XParamUtils.getString("widget", request));
		// set empty
		if (res == null) {
			// A missing widget yields an empty TileDTO rather than null, so the response always
			// wraps an object.
			res = new TileDTO();
		}
		return new ObjectWebDataservice<>(res);
	}

}
