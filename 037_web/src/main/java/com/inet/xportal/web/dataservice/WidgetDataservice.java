/*
 * Answers widget list requests for the caller's site. The widget handler's query gets the first
 * chance with the raw request parameters, and a non-null result is returned as a single object.
 * Otherwise the service scans the shared WidgetManager cache. It returns the widgets whose site
 * matches, narrowed further by the "module" parameter when that parameter is present.
 */
package com.inet.xportal.web.dataservice;

import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.cache.WidgetManager;
import com.inet.xportal.web.data.TileDTO;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.deployer.DeployHandler;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ListWebDataservice;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

@XPortalDataService(roles = "$firm_admin", description = "Widgets service")
@XPortalPageRequest(uri = "system/widget/list", result = "json-xstream") @Named("widgetlist")
public class WidgetDataservice extends DataServiceMarker {

	@Override
	protected WebDataService service(AbstractBaseAction pAction, Map<String, Object> m) throws WebOSBOException {
		DeployHandler dh = ConfigureLoader.INSTANCE.ini().getSiteHandler().getWidgetHandler();
		Object widget = dh.query(pAction.getSiteID(), m);
		if (null != widget) {
			return new ObjectWebDataservice<Object>(widget);
		}
		// Otherwise list the cached widgets of the site, optionally filtered by module
		String module = XParamUtils.getString("module", m);
		// A missing or empty module parameter selects the site-wide overload.
		if (StringUtils.hasLength(module)) {
			return new ListWebDataservice<TileDTO>(this.webpart(pAction.getSiteID(), module));
		} else {
			return new ListWebDataservice<TileDTO>(this.webpart(pAction.getSiteID()));
		}
	}

	/**
	 * Scans every cache key linearly. Returns null, not an empty list, when the cache is empty,
	 * and an empty list when entries exist but none belongs to the site. Entries with a null site
	 * never match, because the comparison is pSite.equals.
	 */
	private List<TileDTO> webpart(String pSite) {
		if (WidgetManager.INSTANCE.cache().cacheSize() <= 0) {
			return null;
		}

		List<TileDTO> widgets = new ArrayList<TileDTO>();
		for (String id : WidgetManager.INSTANCE.cache().getKeys()) {
			TileDTO t = WidgetManager.INSTANCE.cache().getItem(id);
			if (pSite.equals(t.getSite())) {
				widgets.add(t);
			}
		}
		return widgets;
	}

	/**
	 * Same scan as the one-argument overload, but keeps only entries whose site and module both
	 * equal the arguments. For example, with site "s1" and module "news", an "s1" widget filed
	 * under "menu" is dropped.
	 */
	private List<TileDTO> webpart(String pSite, String pModule) {
		if (WidgetManager.INSTANCE.cache().cacheSize() <= 0) {
			return null;
		}

		List<TileDTO> widgets = new ArrayList<TileDTO>();
		for (String id : WidgetManager.INSTANCE.cache().getKeys()) {
			TileDTO t = WidgetManager.INSTANCE.cache().getItem(id);
			if (pSite.equals(t.getSite()) && pModule.equals(t.getModule())) {
				widgets.add(t);
			}
		}
		return widgets;
	}
}
