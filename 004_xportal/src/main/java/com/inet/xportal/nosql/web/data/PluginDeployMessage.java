package com.inet.xportal.nosql.web.data;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

/**
 * Message carrying the plugins deployed for a site module
 */
public class PluginDeployMessage implements Serializable {

	private static final long serialVersionUID = 855128522933828010L;

	private final String siteID;
	private final String module;
	private final List<String> plugins;

	/**
	 * @param siteID
	 *            String
	 * @param module
	 *            String
	 * @param plugins
	 *            List
	 */
	public PluginDeployMessage(String siteID, String module,
			List<String> plugins) {
		this.siteID = siteID;
		this.module = module;
		this.plugins = plugins;
	}

	/**
	 * A message for one plugin (name).
	 */
	public PluginDeployMessage(String siteID, String module, String name) {
		this(siteID, module, Collections.singletonList(name));
	}

	public String getSiteID() {
		return siteID;
	}

	public String getModule() {
		return module;
	}

	public List<String> getPlugins() {
		return plugins;
	}

	/**
	 * @return the first plugin of the message.
	 */
	public String getName() {
		return plugins == null || plugins.isEmpty() ? null : plugins.get(0);
	}
}
