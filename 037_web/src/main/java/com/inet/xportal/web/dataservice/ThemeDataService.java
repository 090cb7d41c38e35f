/*
 * Builds the StyleDTO that holds a page's style sheets, scripts, zones, DNS prefetch hosts and
 * Open Graph entries for the action's site. Four lists are filled in turn: site scripts, instance
 * scripts, site themes and instance CSS. Each list uses the same rule: an item is kept as is when
 * PageUtil.domainIncluded accepts its path, and otherwise the copy from PageUtil.pathBuilder is
 * used. The lists go into the StyleDTO constructor, and zones, prefetch URIs and Open Graph
 * entries are then added to that wrapper.
 */
package com.inet.xportal.web.dataservice;

import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.cache.CSSManager;
import com.inet.xportal.web.cache.SiteManager;
import com.inet.xportal.web.cache.ZoneManager;
import com.inet.xportal.web.data.CSSItemDTO;
import com.inet.xportal.web.data.ScriptDTO;
import com.inet.xportal.web.data.SiteDTO;
import com.inet.xportal.web.data.StyleDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.PageUtil;

import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named("themes")
@XPortalDataService(description = "Theme service")
public class ThemeDataService extends DataServiceMarker {
	private static final Logger logger = LoggerFactory.getLogger(ThemeDataService.class);

	@Override
	protected WebDataService service(final AbstractBaseAction action, final Map<String, Object> request) throws WebOSBOException {
		logger.debug("themes dataservice starting...");
		final String siteID = action.getSiteID();
		final List<CSSItemDTO> cssThemes = new Vector<>();
		// Looked up once and used by the site script merge, the theme merge, the CSS path builder
		// and the zone builder.
		final SiteDTO site = SiteManager.INSTANCE.cache().getItem(siteID);
		// merge site scripts
		final List<ScriptDTO> scripts = new Vector<>();
		// Site-level scripts are merged only when page data exists and asks for default scripts;
		// the instance scripts and CSS below are merged in every case.
		if (action.getPageData() != null && action.getPageData().isScriptDefault()) {
			for (ScriptDTO s : site.getScripts()) {
				if (PageUtil.domainIncluded(s.getPath())) {
					// contains relies on ScriptDTO equality, so an entry equal to one already
					// added is skipped and the first one keeps its place.
					if (!scripts.contains(s)) {
						scripts.add(s);
					}
				} else {
					final ScriptDTO scriptdto = PageUtil.pathBuilder(action, s);
					// A null from pathBuilder drops the script without notice.
					if (scriptdto != null) {
						if (!scripts.contains(scriptdto)) {
							scripts.add(scriptdto);
						}
					}
				}
			}
		}
		// merge script from jsInstance
		List<ScriptDTO> jsInstanceScripts = new Vector<>();
		for (ScriptDTO item : action.getJsInstance()) {
			if (PageUtil.domainIncluded(item.getPath())) {
				if (!jsInstanceScripts.contains(item)) {
					jsInstanceScripts.add(item);
				}
			} else {
				final ScriptDTO scriptdto = PageUtil.pathBuilder(action, item);
				if (scriptdto != null) {
					if (!jsInstanceScripts.contains(scriptdto)) {
						jsInstanceScripts.add(scriptdto);
					}
				}
			}

		}
		// merge css themes
		if (action.getPageData() != null && action.getPageData().isScriptDefault()) {
			for (String themeName : site.getThemes()) {
				// A theme name with no CSSItemDTO for this site is skipped.
				final CSSItemDTO e = CSSManager.INSTANCE.getByName(themeName, siteID);
				if (e != null) {
					if (PageUtil.domainIncluded(e.getWebfile())) {
						if (!cssThemes.contains(e)) {
							cssThemes.add(e);
						}
					} else {
						// Unlike scripts, CSS paths are rebuilt with the site as well as the
						// action.
						final CSSItemDTO cssbuilded = PageUtil.pathBuilder(action, site, e);
						if (cssbuilded != null) {
							if (!cssThemes.contains(cssbuilded)) {
								cssThemes.add(cssbuilded);
							}
						}
					}

				}
			}
		}
		// merge css from cssInstance
		List<CSSItemDTO> jcssInstanceScripts = new Vector<>();
		for (CSSItemDTO item : action.getCssInstance()) {
			if (PageUtil.domainIncluded(item.getWebfile())) {
				if (!jcssInstanceScripts.contains(item)) {
					jcssInstanceScripts.add(item);
				}
			} else {
				final CSSItemDTO cssbuilded = PageUtil.pathBuilder(action, site, item);
				if (cssbuilded != null) {
					if (!jcssInstanceScripts.contains(cssbuilded)) {
						jcssInstanceScripts.add(cssbuilded);
					}
				}
			}
		}
		// Argument order matters here: site themes, instance CSS, site scripts, then instance
		// scripts.
		final StyleDTO stylewrapper = new StyleDTO(cssThemes, jcssInstanceScripts, scripts, jsInstanceScripts);
		// set zone
		if (!CollectionUtils.isEmpty(action.getZones())) {
			for (String zoneid : action.getZones()) {
				logger.debug("Find {} zone from ZoneManager", zoneid);
				// Each zone id is looked up in this site's zone cache and folded into the wrapper
				// by zoneBuilder, in the order the action lists the ids.
				stylewrapper.zoneBuilder(ZoneManager.INSTANCE.cache().getItem(siteID, zoneid), site);
			}
		}
		if (!CollectionUtils.isEmpty(action.dsnPrefetch())) {
			for (String uri : action.dsnPrefetch()) {
				// Only URIs accepted by domainIncluded are prefetched, and a URI already in the
				// list is not added again; a host the action lists twice ends up once.
				if (PageUtil.domainIncluded(uri) && (!stylewrapper.getDnsPrefetch().contains(uri))) {
					stylewrapper.getDnsPrefetch().add(uri);
				}
			}
		}
		if (!CollectionUtils.isEmpty(action.openGraph())) {
			// Open Graph entries are appended as given, with no duplicate check.
			stylewrapper.getOpenGraph().addAll(action.openGraph());
		}
		return new ObjectWebDataservice<>(stylewrapper);
	}
}
