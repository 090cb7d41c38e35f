/*
 * Lists the pages a firm has customised for its site as JSON rows. It resolves the site from the
 * service DTO through the inherited loadCMSSite, then asks pageIDList for a map from page IDs to
 * string arrays. The ID set and the service theme go to the plugin business object, whose reader
 * callback turns each matching PagePlugin into a row tagged with the firm prefix, the request's
 * site ID and active=true. With no site or no page IDs, an empty SearchDTO comes back, so every
 * branch returns a search-shaped result.
 */
package com.inet.xportal.sphere.cmmservice;

import com.inet.xportal.nosql.web.bo.PagePluginCustomBO;
import com.inet.xportal.nosql.web.data.PagePluginReader;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.PagePlugin;
import com.inet.xportal.sphere.data.FirmAreaPluginDTO;
import com.inet.xportal.sphere.data.ServiceDTO;
import com.inet.xportal.sphere.model.CMSFirm;
import com.inet.xportal.sphere.model.CMSSite;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import net.sf.json.JSONObject;

import org.apache.shiro.util.CollectionUtils;

/**
 * Load CMS firm dynamic page plugins to override default view area.
 * 
 */
@Named("cmsareadynamicsearch")
@XPortalDataService(roles = "$firm_user", description = "CMSFirm service")
@XPortalPageRequest(uri = "cms/areadynamic/search", inherit = true, result = "json-xstream")
public class CMSFirmDynamicPageDataservice extends CMSFirmCustomAbstract {

	/**
	 * The business object to manage data of page content.
	 */
	@Inject
	private PagePluginCustomBO pluginCusBO;

	@Override
	protected WebDataService service(final CMSFirm cmsfirm, ServiceDTO cmsDto, List<FirmAreaPluginDTO> cmsFplugins,
			final Map<String, String> cmsPlvals, final AbstractBaseAction action, Map<String, Object> cmsParams)
			throws WebOSBOException {
		CMSSite site = loadCMSSite(cmsDto);
		if (site != null) {
			// Keys are the page IDs handed to the plugin lookup. For each ID, the first element of
			// its array becomes the row's page field in the reader.
			final Map<String, String[]> pages = pageIDList(site, action, cmsParams);
			if (!CollectionUtils.isEmpty(pages)) {
				// load custom pages by firm specification
				List<JSONObject> customPages = pluginCusBO.pluginBO.pluginPages("SphereTilesContext", "",
						cmsDto.getTheme(), pages.keySet(), new PagePluginReader<JSONObject>() {
							// Runs once per plugin page found by pluginPages. It captures cmsfirm,
							// action and pages from the enclosing method, which is why those are
							// final.
							@Override
							public JSONObject reader(String theme, String area, String locale, PagePlugin page) {
								JSONObject customPage = new JSONObject();
								customPage.put("uuid", page.getPageID());
								// Only element 0 of the array mapped to this plugin's page ID is
								// used.
								customPage.put("page", pages.get(page.getPageID())[0]);
								customPage.put("theme", page.getTheme());
								customPage.put("firm", cmsfirm.getPrefix());
								customPage.put("area", page.getArea());
								customPage.put("site", action.getSiteID());
								customPage.put("active", true);
								return customPage;
							}
						});
				// return custom results as web data service
				return new ObjectWebDataservice(
						new SearchDTO<JSONObject>(customPages, customPages.size()));

			} else {// found no page GUID configuration
				// A site exists but has no page IDs, so no plugin lookup is made.
				return new ObjectWebDataservice(new SearchDTO<JSONObject>());
			}
		} else {// found no site configurations by defaults
			// No site was resolved from cmsDto. An empty search result is returned instead of
			// null.
			return new ObjectWebDataservice(new SearchDTO<JSONObject>());
		}
	}
}
