/*
 * Keeps, for each theme, which plugin fills which area in the "cms-plugin-area" collection. add
 * works as an upsert keyed on the theme and area pair. Read methods always filter by theme and may
 * also filter by plugin or by pluginTypes. themes lists the distinct themes that use a plugin.
 * pluginTypeUpdate rewrites the types and keys on the records of a plugin. The static
 * childrenConvert map tells the base class to turn pluginKeys into a JSONObject.
 */
package com.inet.xportal.sphere.bo;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.sphere.model.CMSPluginArea;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;
import com.inet.xportal.xdb.query.impl.UpdateImpl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import net.sf.json.JSONObject;

import org.apache.shiro.util.StringUtils;

@Named("CMSPluginAreaBO")
public class CMSPluginAreaBO extends MagicContentBO<CMSPluginArea> implements BeanInitiateInvoke {
	
	/**
	 * Shared by every instance and returned by childrenConvertMap, so a stored pluginKeys value is
	 * read back as a JSONObject.
	 */
	static Map<String, Class<?>> childrenConvert = new HashMap<String, Class<?>>();
	static {
		childrenConvert.put("pluginKeys", JSONObject.class);
	}
	
	@Inject
	protected CMSPluginAreaBO(@ContentContext(context = "CloudSphere") MagicContentBF bf) {
		super(bf, "cms-plugin-area");
	}

	@Override
	protected Map<String, Class<?>> childrenConvertMap() {
		return childrenConvert;
	}
	
	@Override
	public String add(CMSPluginArea bean) throws WebOSBOException {
		// Looks for a stored record with the same theme and area. If one exists, only plugin,
		// pluginTypes and pluginKeys are copied onto it, it is updated under its own uuid, and
		// that uuid is returned. For example, adding area "header" for theme "t1" twice leaves one
		// record holding the second plugin.
		Query qry = new QueryImpl().field("theme").equal(bean.getTheme()).field("area").equal(bean.getArea());
		CMSPluginArea db = super.load((QueryImpl)qry);
		if(db != null) {
			db.setPlugin(bean.getPlugin());
			db.setPluginTypes(bean.getPluginTypes());
			db.setPluginKeys(bean.getPluginKeys());
			super.update(db.getUuid(), db);
			return db.getUuid();
		}
		return super.add(bean);
	}
	
	public SearchDTO<CMSPluginArea> query(String theme) throws WebOSBOException {
		// The empty plugin name fails hasLength, so only the theme filter applies.
		return queryByPlugin(theme, "");
	}
	
	public SearchDTO<CMSPluginArea> queryByPlugin(String theme, String pluginName) throws WebOSBOException {
		Query qry = new QueryImpl().field("theme").equal(theme);
		if(StringUtils.hasLength(pluginName))
			qry.field("plugin").equal(pluginName);
		return super.query((QueryImpl)qry);
	}
	
	public SearchDTO<CMSPluginArea> query(String theme, String areaName) throws WebOSBOException {
		Query qry = new QueryImpl().field("theme").equal(theme);
		// areaName is compared with the pluginTypes field, not with area. A null or empty value
		// leaves only the theme filter.
		if(StringUtils.hasLength(areaName))
			qry.field("pluginTypes").equal(areaName);
		return super.query((QueryImpl)qry);
	}
	
	public List<String> themes(String pluginName) throws WebOSBOException {
		Query qry = new QueryImpl().field("plugin").equal(pluginName);
		// Returns the distinct theme values among the records whose plugin matches.
		return super.distinct("theme", (QueryImpl)qry);
	}

	public void pluginTypeUpdate(String pluginName, List<String> pluginTypes, JSONObject pluginKeys) {
		Query query = new QueryImpl().field("plugin").equal(pluginName);
		// Sets pluginTypes and pluginKeys on the records that match the plugin name, leaving their
		// theme and area as they are.
		update((UpdateImpl) new UpdateImpl().set("pluginTypes", pluginTypes).set("pluginKeys", pluginKeys), (QueryImpl)query); 
	}
	
	@Override
	public void init() {
		// These indexes cover the plugin, theme, theme+pluginTypes, theme+area and theme+plugin
		// filters built above.
		ensureIndex("plugin");
		ensureIndex("theme");
		ensureIndex("theme,pluginTypes");
		ensureIndex("theme,area");
		ensureIndex("theme,plugin");
	}

	@Override
	protected Class<CMSPluginArea> getClassConvetor() {
		return CMSPluginArea.class;
	}
}
