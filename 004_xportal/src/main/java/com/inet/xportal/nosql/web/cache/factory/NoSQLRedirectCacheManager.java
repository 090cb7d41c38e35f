/*
 * Resolves redirect paths through the inherited in-memory redirect cache, backed by persistent
 * RedirectMapBO records. Lookups try the current site's record first, then the record shared
 * across sites. register writes to both the cache and the store. getItem reads the cache and, on a
 * miss, fills it from the store. The BO is fetched once in the constructor and shared by every
 * call.
 */
package com.inet.xportal.nosql.web.cache.factory;

import com.inet.xportal.nosql.web.bo.RedirectMapBO;
import com.inet.xportal.nosql.web.model.RedirectMapModel;
import com.inet.xportal.web.annotation.XPortalOverride;
import com.inet.xportal.web.cache.factory.impl.RedirectPageCacheManager;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.LinkPath;

@XPortalOverride(region = "redirect-maps")
public class NoSQLRedirectCacheManager extends RedirectPageCacheManager {

	/**
	 * Obtained from the web context's bean cache at construction, so the bean must already be
	 * registered when this manager is created.
	 */
	private final RedirectMapBO redirectBO;

	public NoSQLRedirectCacheManager() {
		redirectBO = WebContext.INSTANCE.cache().getBean(RedirectMapBO.class);
	}

	/**
	 * Returns the site-specific record when one exists, otherwise the shared record, or null when
	 * neither exists.
	 */
	private RedirectMapModel loadByPath(String frompath) {
		RedirectMapModel mapModel = redirectBO.loadByPath(frompath, WebContext.INSTANCE.cache().getWebContext());
		// fall back to the mapping shared by all sites
		if (mapModel == null)
			mapModel = redirectBO.loadByPath(frompath, "_##");
		return mapModel;
	}

	@Override
	public void register(String frompath, String topath) {
		// Collapses one hop of chaining: if "/b" is stored as redirecting to "/c", then
		// register("/a", "/b") caches and stores "/a" -> "/c".
		RedirectMapModel mapModel = loadByPath(topath);
		if (mapModel != null)
			topath = mapModel.getTopath();
		super.register(frompath, topath);
		// The stored record is always tied to the current site and marked not overridden, whatever
		// record supplied the target.
		mapModel = new RedirectMapModel();
		mapModel.setSite(WebContext.INSTANCE.cache().getWebContext());
		mapModel.setFrompath(frompath);
		mapModel.setOverried(false);
		mapModel.setTopath(topath);
		redirectBO.add(mapModel);
	}

	@Override
	public LinkPath getItem(String uri) {
		// A uri with no record in either place leaves linkPath null and nothing is cached, so the
		// store is queried again on the next request.
		LinkPath linkPath = super.getItem(uri);
		if (linkPath == null) {
			RedirectMapModel mapModel = loadByPath(uri);
			if (mapModel != null) {
				linkPath = new LinkPath(mapModel.getTopath(), mapModel.isOverried());
				super.setItem(uri, linkPath);
			}
		}
		return linkPath;
	}

}
