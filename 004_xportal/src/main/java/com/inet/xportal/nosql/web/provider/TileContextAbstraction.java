/*
 * Decides which tile fills a widget slot by looking up a page-plugin customization for the current
 * organization, firm prefix, language, theme, area and page. context keeps the given widget ID
 * unless the configuration has theme, area and page. Otherwise matched searches by prefix, then
 * falls back to the application's active theme, which is cached in the session. returnTileID turns
 * the match into a tile ID or "OFF". Subclasses supply the provider name that scopes the lookup.
 */
package com.inet.xportal.nosql.web.provider;

import com.inet.xportal.nosql.web.bo.PagePluginCustomBO;
import com.inet.xportal.nosql.web.model.PagePluginCustom;
import com.inet.xportal.nosql.web.util.SiteProfileUtil;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.tiles.TilesContext;
import com.inet.xportal.web.util.JSONUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONObject;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class TileContextAbstraction implements TilesContext {
	protected final static Logger logger = LoggerFactory.getLogger(TileContextAbstraction.class);
	@Inject
	protected PagePluginCustomBO customBO;
	protected abstract String getProvider();
	@Override
	public String context(String widgetID, AbstractBaseAction action, JSONObject configure) {
		// A null configure, or one missing any of the three keys, returns the caller's widget ID
		// unchanged.
		if(configure==null || !JSONUtils.hasKey(configure, "theme") || !JSONUtils.hasKey(configure, "area") || 
				!JSONUtils.hasKey(configure, "page")) {
			return widgetID;
		}else {
			PagePluginCustom matched=matched(action, configure);
			String returnWidget=returnTileID(matched, widgetID);
			logger.debug("Found {} from {}",matched,returnWidget);
			return returnWidget;
		}
	}
	
	/**
	 * matched tile
	 * @param action action.
	 * @param configure configure.
	 * @return tile
	 */
	protected final PagePluginCustom matched(AbstractBaseAction action,JSONObject configure) {
		// A missing application becomes "", which also rules out the theme fallback below.
		String application=JSONUtils.hasKey(configure, "application")?configure.getString("application"):"";
		logger.debug("Search {} area of {} page",configure.getString("area"),configure.getString("page"));
		PagePluginCustom match = this.customBO.loadByPrefix(action.getOrganId(), action
			.getFirmPrefix(), getProvider(), application, action.getMultilangual(), configure
			.getString("theme"), configure.getString("area"), configure.getString("page"));
		// Falls back only when nothing matched and the application is non-empty and not the
		// literal "application", in any case.
		if(match==null && StringUtils.hasLength(application) && !"application".equalsIgnoreCase(application)) {
			String theme=getThemeApp(action.getOrganId(),action.getFirmPrefix(),application,action
					.getHttpServletRequest().getSession());
			logger.debug("Search {} theme in {} application",theme,application);
			match=this.customBO.loadByApp(action.getOrganId(), action
					.getFirmPrefix(), getProvider(), application, action.getMultilangual(), theme, configure
					.getString("area"), configure.getString("page"));
			logger.debug("Found {} of {} application",match,theme);
		}
		return match;
	}
	
	/**
	 * Return tile
	 * @param custom custom
	 * @param widgetID widget
	 * @return tile
	 */
	private String returnTileID(PagePluginCustom custom,String widgetID) {
		if(custom!=null) {
			// Precedence is custom ID, then the match's widget ID, then the caller's widget ID: an
			// active match with an empty custom ID and widget "w2" returns "w2".
			if(custom.isActivate()) {
				return StringUtils.hasLength(custom.getCustomID())?custom.getCustomID():
					StringUtils.hasLength(custom.getWidgetID())?custom.getWidgetID():widgetID;
			}
			// An inactive match returns "OFF" instead of the default widget, switching the slot
			// off.
			return "OFF";
		}
		return widgetID;
	}
	
	/**
	 * get Theme
	 * @param organID organ.
	 * @param prefix prefix.
	 * @param application application.
	 * @param session session.
	 * @return theme
	 */
	private String getThemeApp(String organID,String prefix,String application,HttpSession session) {
		// One cache entry per organization, prefix and application within the session.
		String key="__theme_"+organID+"_"+prefix+"_"+application;
		String theme=(String)session.getAttribute(key);
		if(theme==null) {
			try {
				Map<String, Boolean> themes=SiteProfileUtil.lotusProxy().theme(organID, prefix, application);
				if(!CollectionUtils.isEmpty(themes)) {
					for(String t:themes.keySet()) {
						// The first key mapped to true wins; when several are true, the map's
						// iteration order decides.
						if(themes.get(t)) {
							theme=t;
							break;
						}
					}
				}
			}catch( Throwable t ) {
				// theme lookup failures fall back to no theme
			}
			// When no theme is found, "" is stored. The first call returns null, and later calls
			// return "" without repeating the lookup.
			session.setAttribute(key, theme==null?"":theme);
		}
		return theme;
	}
}
