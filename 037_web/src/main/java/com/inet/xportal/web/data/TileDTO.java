/*
 * Describes one tile: fixed identity strings (site, uuid, name, module, webfile) plus seven
 * collections that start empty and are filled by callers through the getters. The getters hand out
 * the live maps and lists, not copies, so changes made through them change this object. Only site
 * and identifier can change after construction, and identifier stays null until setIdentifier is
 * called. clone builds a new instance with fresh collections holding the same entries, and
 * cloneService copies one data service context by name.
 */
package com.inet.xportal.web.data;

import com.inet.xportal.web.template.DataSvcContext;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TileDTO implements Serializable {
	private static final long serialVersionUID = 5000690423778858283L;

	private final String uuid;
	private final String name;
	private final String module;
	private String site;

	private String identifier;
	private final String webfile;

	private final Map<String, Object> mobileParams;
	private final Map<String, String[]> variables;
	private final Map<String, DataSvcContext> dataservices;

	private final List<String> depends;
	private final Map<String, String> themes;
	private final Map<String, String> scripts;

	private final List<String> childrenTiles;

	/**
	 * Every identity field becomes an empty string rather than null.
	 */
	public TileDTO() {
		this("", "", "", "", "");
	}

	public TileDTO(final String site, final String uuid, final String name,
			final String module, final String webfile) {
		mobileParams = new HashMap<String, Object>();
		variables = new HashMap<String, String[]>();
		dataservices = new HashMap<String, DataSvcContext>();
		depends = new ArrayList<String>();
		themes = new HashMap<String, String>();
		scripts = new HashMap<String, String>();
		this.childrenTiles = new ArrayList<String>();

		this.site = site;
		this.uuid = uuid;
		this.name = name;
		this.module = module;
		this.webfile = webfile;
	}

	/**
	 * 完全拷贝一份数据
	 */
	public TileDTO clone() {
		// The new collections get the same keys and values, so DataSvcContext objects and String[]
		// arrays are shared with the source. Adding or removing entries in the copy does not
		// affect the original, but edits inside a shared value do.
		final TileDTO dto = new TileDTO(site, uuid, name, module, webfile);
		dto.identifier = identifier;
		dto.dataservices.putAll(dataservices);
		dto.depends.addAll(depends);
		dto.mobileParams.putAll(mobileParams);
		dto.scripts.putAll(scripts);
		dto.themes.putAll(themes);
		dto.variables.putAll(variables);
		dto.childrenTiles.addAll(childrenTiles);
		return dto;
	}

	/**
	 * Returns a clone of the context stored under name, or null when there is no such entry, so
	 * callers never receive the stored instance itself.
	 */
	public DataSvcContext cloneService(final String name) {
		if (getDataservices().containsKey(name)) {
			return getDataservices().get(name).clone();
		} else
			return null;
	}

	public String getUuid() {
		return uuid;
	}

	public String getName() {
		return name;
	}

	public String getModule() {
		return module;
	}

	public String getSite() {
		return site;
	}

	public String getIdentifier() {
		return identifier;
	}

	public String getWebfile() {
		return webfile;
	}

	public Map<String, Object> getMobileParams() {
		return mobileParams;
	}

	public Map<String, String[]> getVariables() {
		return variables;
	}

	public Map<String, DataSvcContext> getDataservices() {
		return dataservices;
	}

	public List<String> getDepends() {
		return depends;
	}

	public Map<String, String> getThemes() {
		return themes;
	}

	public Map<String, String> getScripts() {
		return scripts;
	}

	public List<String> getChildrenTiles() {
		return childrenTiles;
	}

	public void setSite(final String site) {
		this.site = site;
	}

	public void setIdentifier(final String identifier) {
		this.identifier = identifier;
	}

}
