/*
 * Stores design plugins in the "cms-design-plugin" collection. add works as an upsert keyed on
 * name, looked up through loadByName. removeByPlugin deletes all records of a plugin and then
 * evicts each one from the widget cache or the page cache, depending on its type. Queries filter
 * on name, or on plugin with an optional type.
 */
package com.inet.xportal.sphere.bo;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.sphere.model.CMSPlugin;
import com.inet.xportal.web.cache.PageManager;
import com.inet.xportal.web.cache.WidgetManager;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

@Named("CMSDesignPluginBO")
public class CMSPluginBO extends MagicContentBO<CMSPlugin> implements BeanInitiateInvoke {
	
	@Inject
	protected CMSPluginBO(@ContentContext(context = "CloudSphere") MagicContentBF bf) {
		super(bf, "cms-design-plugin");
	}

	@Override
	public String add(CMSPlugin bean) throws WebOSBOException {
		// Unlike the area upsert, the whole incoming bean is written under the stored record's
		// uuid, not a few chosen fields.
		CMSPlugin db = loadByName(bean.getName()); 
		if(db == null)
			return super.add(bean);
		
		super.update(db.getUuid(), bean);
		return db.getUuid();
	}

	
	public boolean existed(String name) throws WebOSBOException {
		Query qry = new QueryImpl().field("name").equal(name); 
		return super.count((QueryImpl)qry) > 0;
	}
	
	public CMSPlugin loadByName(String name) throws WebOSBOException {
		Query qry = new QueryImpl().field("name").equal(name); 
		return super.load((QueryImpl)qry);
	}
	

	public void removeByPlugin(String plugin) throws WebOSBOException {
		Query qry = new QueryImpl().field("plugin").equal(plugin); 
		// The records are read before they are removed, because their uuids and types are still
		// needed for cache eviction. The method returns early when none are found.
		SearchDTO<CMSPlugin> pls = super.query((QueryImpl)qry);
		if(pls == null || pls.getTotal() < 1)
			return;
		super.remove((QueryImpl)qry);
		for(CMSPlugin pl : pls.getItems()) {
			// A type of "widget" in any letter case clears the widget cache entry. Any other type,
			// including null, clears the page cache entry with the same uuid.
			if("widget".equalsIgnoreCase(pl.getType())) {
				WidgetManager.INSTANCE.cache(true).removeItem(pl.getUuid());
			} else {
				PageManager.INSTANCE.cache(true).removeItem(pl.getUuid());
			}
		}
	}
	
	public SearchDTO<CMSPlugin> queryByPlugin(String plugin, String type) throws WebOSBOException {
		Query qry = new QueryImpl().field("plugin").equal(plugin); 
		// A null or empty type leaves only the plugin filter.
		if(StringUtils.hasLength(type))
			qry.field("type").equal(type);
		return super.query((QueryImpl)qry);
	}

	@Override
	protected Class<CMSPlugin> getClassConvetor() {
		return CMSPlugin.class;
	}

	@Override
	public void init() {
		// These indexes serve lookups by name, by plugin, and by plugin+type.
		ensureIndex("name");
		ensureIndex("plugin");
		ensureIndex("plugin,type");
	}
}
