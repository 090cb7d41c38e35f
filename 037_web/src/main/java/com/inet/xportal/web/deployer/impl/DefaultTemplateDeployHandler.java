/*
 * Records each deployed template in the master page cache, mapping its filename to the deploy key,
 * so a later deploy with the same filename replaces the key. Removing a template changes nothing
 * here.
 */
package com.inet.xportal.web.deployer.impl;

import com.inet.xportal.web.cache.MasterPageManager;
import com.inet.xportal.web.deployer.DeployHandler;

import javax.servlet.ServletContext;

/**
 * Template key pattern /module/_template/filename
 */
public class DefaultTemplateDeployHandler extends DeployHandler {

	/** Template deploy */
	public static final String DEPLOY_HANDLE_KEY = "template";

	public DefaultTemplateDeployHandler() {
	}

	@Override
	public final String getHandleName() {
		return DEPLOY_HANDLE_KEY;
	}

	@Override
	protected final String parser(final ServletContext servletContext, final String site, final String key,
			final String module, final String filename, final String webContent) {
		logger.debug("Template update is {}", filename);
		MasterPageManager.INSTANCE.cache().setItem(filename, key);
		return key;
	}

	/**
	 * Removal is a no-op, so the master page entry stays cached.
	 */
	@Override
	protected final void parser(final ServletContext servletContext, final String key, final String url, final String module) {
	}

}
