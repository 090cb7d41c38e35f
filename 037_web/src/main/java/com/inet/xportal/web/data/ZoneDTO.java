/*
 * Collects ordered lists of scripts, themes and lesses for one site. The lists start empty and the
 * getters return them live, so callers append to them directly. The site itself is fixed at
 * construction.
 */
package com.inet.xportal.web.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ZoneDTO implements Serializable {
	private static final long serialVersionUID = 5386035869634433835L;

	private final String site;
	private final List<ScriptDTO> scripts;
	private final List<String> themes;
	private final List<String> lesses;

	public ZoneDTO(final String site) {
		this.scripts = new ArrayList<ScriptDTO>();
		this.themes = new ArrayList<String>();
		this.lesses = new ArrayList<String>();

		this.site = site;
	}

	public String getSite() {
		return site;
	}

	public List<ScriptDTO> getScripts() {
		return scripts;
	}

	public List<String> getThemes() {
		return themes;
	}

	public List<String> getLesses() {
		return lesses;
	}

}
