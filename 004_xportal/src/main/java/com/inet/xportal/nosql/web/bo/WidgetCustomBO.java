/*
 * Stores per-site custom widget entries in "icloudplatform-widget-custom" in the context from
 * SiteContextProvider. Each entry is identified by the three fields site, widgetRefUUID and
 * entryPath, which add hands to the base class and loadByEntry matches on. The other methods
 * select by site alone or by site and entry path.
 */
package com.inet.xportal.nosql.web.bo;

import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.WidgetCustom;
import com.inet.xportal.nosql.web.provider.SiteContextProvider;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

@Named("WidgetCustomBO")
public class WidgetCustomBO extends MagicContentBO<WidgetCustom> {

	@Inject
	protected WidgetCustomBO(SiteContextProvider contextProvider) {
		super(contextProvider.getContext(), "icloudplatform-widget-custom");
	}

	@Override
	public String add(WidgetCustom model) throws WebOSBOException {
		// Passes the same three fields that loadByEntry matches on.
		return super.add(model, "site", "widgetRefUUID", "entryPath");
	}

	/**
	 * The useruid argument is matched against the site field.
	 */
	public WidgetCustom loadByEntry(String useruid, String widgetRefUUID, String entryPath) throws WebOSBOException {
		QueryImpl query = new QueryImpl();
		query.field("site").equal(useruid);
		query.field("widgetRefUUID").equal(widgetRefUUID);
		query.field("entryPath").equal(entryPath);
		return super.load(query);
	}

	/**
	 * Ignores widgetRefUUID, so it is true if any widget on the site uses this entry path.
	 */
	public boolean hasEntry(final String site, final String entryPath) throws WebOSBOException {
		QueryImpl query = new QueryImpl();
		query.field("site").equal(site);
		query.field("entryPath").equal(entryPath);
		return super.count(query) > 0;
	}

	public SearchDTO<WidgetCustom> queryBySite(final String site) throws WebOSBOException {
		QueryImpl query = new QueryImpl();
		query.field("site").equal(site);
		return super.query(query);
	}

	/**
	 * Deletes the site's entries whose module is not in the list, keeping only the listed modules.
	 */
	public void removeBySite(final String site, final List<String> modules) throws WebOSBOException {
		QueryImpl query = new QueryImpl();
		query.field("site").equal(site);
		query.field("module").notIn(modules);
		super.remove(query);
	}

	@Override
	protected Class<WidgetCustom> getClassConvetor() {
		return WidgetCustom.class;
	}
}
