/*
 * Stores plugin entries in the cms-design-plugin collection. Each entry has its own name and a
 * plugin field naming the plugin package it belongs to. CMSPackageBO.remove uses that plugin field
 * to delete all entries of a package at once.
 */
package com.inet.xportal.sphere.bo;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.sphere.model.CMSPlugin;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

@Named("CMSDesignPluginBO")
public class CMSPluginBO extends MagicContentBO<CMSPlugin> implements BeanInitiateInvoke{
	
	@Inject
	protected CMSPluginBO(MagicContentBF bf) {
		super(bf, "cms-design-plugin");
	}
	
	/**
	 * Works as an upsert by name. A new name is added and its new uuid returned, while an existing
	 * name has its record replaced by plugin under the stored uuid, and that uuid is returned.
	 */
	public String add(CMSPlugin plugin) throws WebOSBOException {
		CMSPlugin entity = loadByName(plugin.getName());
		if(entity==null) {
			return super.add(plugin);
		}
		super.update(entity.getUuid(), plugin);
		return entity.getUuid();
	}
	
	public CMSPlugin loadByName(String name) throws WebOSBOException {
		QueryImpl instance = new QueryImpl().field("name").equal(name);
		return super.load(instance);
	}
	
	public void removeByPlugin(String plugin) throws WebOSBOException {
		QueryImpl query = new QueryImpl().field("plugin").equal(plugin);
		super.remove(query);
	}

	/**
	 * An empty or null type leaves out the type filter, so every entry of the plugin is returned.
	 */
	public SearchDTO<CMSPlugin> queryByPlugin(String plugin,String type) throws WebOSBOException {
		QueryImpl query = new QueryImpl().field("plugin").equal(plugin);
		if(StringUtils.hasLength(type)) {
			query.field("type").equal(type);
		}
		return super.query(query);
	}

	@Override
	protected Class<CMSPlugin> getClassConvetor() {
		return CMSPlugin.class;
	}

	@Override
	public void init() {
		super.ensureIndex("name");
		super.ensureIndex("plugin");
		super.ensureIndex("plugin,type");
	}
}
