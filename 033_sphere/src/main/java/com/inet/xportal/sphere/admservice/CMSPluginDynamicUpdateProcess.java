package com.inet.xportal.sphere.admservice;

import com.inet.xportal.sphere.bo.CMSPluginDynamicBO;
import com.inet.xportal.web.context.WebContext;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.shiro.util.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Started by CMSPackageBO after a plugin package is overwritten: re-initialises the dynamic plugin
 * records of every firm using a theme whose areas hold the plugin, so they pick up the new plugin
 * types and keys.
 */
public class CMSPluginDynamicUpdateProcess implements Runnable {
	private static final Logger logger = LoggerFactory.getLogger(CMSPluginDynamicUpdateProcess.class);
	private static final int LIMIT = 100;

	private final String pluginName;

	public CMSPluginDynamicUpdateProcess(String pluginName) {
		this.pluginName = pluginName;
	}

	@Override
	public void run() {
		try {
			CMSPluginDynamicBO dynamicBO = WebContext.INSTANCE.cache().getBean(CMSPluginDynamicBO.class);
			List<String> themes = dynamicBO.getPluginAreaBO().themes(pluginName);
			if (CollectionUtils.isEmpty(themes))
				return;
			for (String theme : themes) {
				Set<String> done = new HashSet<String>();
				for (int offset = 0;; offset += LIMIT) {
					List<String> firms = dynamicBO.firmByTheme(theme, offset, LIMIT);
					if (CollectionUtils.isEmpty(firms) || !done.addAll(firms))
						break;
					for (String firm : firms)
						dynamicBO.initFirmKeys("", firm, theme);
					if (firms.size() < LIMIT)
						break;
				}
			}
		} catch (Throwable ex) {
			logger.warn("Dynamic plugin {} update fail.", pluginName, ex);
		}
	}
}
