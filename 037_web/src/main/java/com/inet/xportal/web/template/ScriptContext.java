/*
 * Gathers the scripts for one page: named entries, an ordered resource list, named services,
 * functions mapped to string arrays, and a text buffer. The getters hand out the live collections,
 * so callers fill them directly. The buffer is the only part that can be replaced.
 */
package com.inet.xportal.web.template;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Collects the script names, resources, services and functions required
 * by one page, together with a script buffer.
 *
 */
public class ScriptContext {

	private final Map<String, String> names = new HashMap<String, String>();

	private final List<String> resources = new ArrayList<String>();

	private final Map<String, String> services = new HashMap<String, String>();

	private final Map<String, String[]> functions = new HashMap<String, String[]>();

	private StringBuffer buffer = new StringBuffer();

	public Map<String, String> getNames() {
		return names;
	}

	public List<String> getResources() {
		return resources;
	}

	public Map<String, String> getServices() {
		return services;
	}

	public Map<String, String[]> getFunctions() {
		return functions;
	}

	public StringBuffer getBuffer() {
		return buffer;
	}

	public void resetBuffer() {
		// A fresh buffer is swapped in rather than the old one being emptied, so a buffer obtained
		// earlier from getBuffer keeps its text and is no longer the one returned.
		buffer = new StringBuffer();
	}

}
