/*
 * Attaches a published analytics item to an existing plugin page and returns the custom page
 * record as JSON. The request is checked in a fixed order: the analytics must be published, a
 * "pageID" parameter must be present, and that page must resolve under the "PageOlapBIContext"
 * context for the caller's applications. Each failed check adds a violation to the action and then
 * throws. Only after all three pass is the custom page created, so a rejected request writes
 * nothing.
 */
package com.inet.xportal.thesis.biolap.dataservice;

import com.inet.xportal.nosql.web.bo.PagePluginCustomBO;
import com.inet.xportal.nosql.web.model.PagePlugin;
import com.inet.xportal.nosql.web.model.PagePluginCustom;
import com.inet.xportal.thesis.biolap.widget.OlapBIWidgetDeploy;
import com.inet.xportal.thesis.model.OlapAnalytics;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

@Named("biolapareasassign")
@XPortalDataService(roles = "$user_analytic", description = "Analytics service")
@XPortalPageRequest(uri = "biolap/areasassign", inherit = true, transaction = true, result = "json-xstream")
public class OlapPageAssignedDataservice extends OlapAnalyticsAbstraction {

	/**
	 * Used for two things: its pluginBO finds the target page, and the BO itself creates the
	 * custom page entry.
	 */
	@Inject
	private PagePluginCustomBO cusBO;

	@Override
	protected final WebDataService service(String organId, List<String> datasources, List<String> applications,
			OlapAnalytics analytics, AbstractBaseAction action, Map<String, Object> param) throws WebOSBOException {
		// Checked before any parameter is read, so an unpublished analytics item is rejected even
		// when pageID is valid.
		if (!analytics.isPublished()) {
			logger.error("Analytics is not published");
			action.getViolation().add(new ViolationDTO("ANALYTICS", "ANALYTICS",
					1, "ANALYTICS_NOT_PUBLISHED"));
			throw new WebOSBOException("Bad request!");
		}
		final String pageID = XParamUtils.getString("pageID", param);
		if (!StringUtils.hasLength(pageID)) {
			logger.error("Plugin page is required.");
			action.getViolation().add(new ViolationDTO("PLUGIN_PAGE", "PLUGIN_PAGE",
					1, "PLUGIN_PAGE_MISSED"));
			throw new WebOSBOException("Bad request!");
		}
		// The lookup is limited to the given applications, so a page from another application
		// returns null and is reported as not found.
		final PagePlugin plugin = cusBO.pluginBO.loadPageID(pageID, "PageOlapBIContext", applications);
		if (plugin == null) {
			logger.error("Plugin page {} is not found.", pageID);
			action.getViolation().add(new ViolationDTO("PLUGIN_PAGE", "PLUGIN_PAGE",
					1, "PLUGIN_PAGE_NOT_FOUND"));
			throw new WebOSBOException("Bad request!");
		}

		// The new entry stores the analytics uuid and a path made of "/biolaptics" followed by the
		// widget name derived from the same analytics.
		final PagePluginCustom custom = cusBO.pageAdd(organId, action.getFirmPrefix(), action.getApplication(), action.getMultilangual(), plugin,
				analytics.getUuid(),
				"/biolaptics" + OlapBIWidgetDeploy.widgetName(analytics));
		return new ObjectWebDataservice(custom);
	}

}
