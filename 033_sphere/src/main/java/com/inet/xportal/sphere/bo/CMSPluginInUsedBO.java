/*
 * Records which plugins are applied in which themes in the "cms-plugin-used" collection. applied
 * writes a theme and pluginName pair, removeByTheme clears a theme's pairs, and inused reports
 * whether any theme still uses a plugin.
 */
package com.inet.xportal.sphere.bo;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.sphere.model.CMSPluginInUsed;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;
import com.inet.xportal.xdb.query.impl.UpdateImpl;

import javax.inject.Inject;
import javax.inject.Named;

@Named("CMSPluginInUsedBO")
public class CMSPluginInUsedBO extends MagicContentBO<CMSPluginInUsed> implements BeanInitiateInvoke {

	@Inject
	protected CMSPluginInUsedBO(@ContentContext(context = "CloudSphere") MagicContentBF bf) {
		super(bf, "cms-plugin-used");
	}
	
	public void applied(String theme, String pluginName) {
		Query query = new QueryImpl().field("theme").equal(theme).field("pluginName").equal(pluginName);
		// The values set are the same ones the query matches on. The two true flags go to the
		// inherited update, which decides how a pair not yet stored is handled.
		super.update((UpdateImpl) new UpdateImpl().set("theme", theme).set("pluginName", pluginName), (QueryImpl)query, true, true);
	}
	
	public void removeByTheme(String theme) throws WebOSBOException {
		Query qry = new QueryImpl().field("theme").equal(theme);
		super.remove((QueryImpl)qry);
	}
	
	public boolean inused(String pluginName) throws WebOSBOException {
		Query qry = new QueryImpl().field("pluginName").equal(pluginName);
		// True when at least one theme has a record for this plugin name.
		return super.count((QueryImpl)qry) > 0;
	}

	@Override
	public void init() {
		// These indexes serve the theme, pluginName and pluginName+theme filters.
		ensureIndex("theme");
		ensureIndex("pluginName");
		ensureIndex("pluginName,theme");
	}

	@Override
	protected Class<CMSPluginInUsed> getClassConvetor() {
		return CMSPluginInUsed.class;
	}
}
