/*
 * Publishes or withdraws one plugin on a site through seven injected deploy handlers. Publishing
 * deploys fonts, messages, images, JS and CSS first, then widgets, then pages. Each step queries a
 * handler for a map of entries and passes every key with its three values to the six-argument
 * execute. Withdrawal runs in reverse: pages, then widgets with a page-metadata recompile after
 * each one, then CSS, JS, images, fonts and messages, using the three-argument execute. The two
 * full operations do nothing unless the package loads and is not a system widget.
 */
package com.inet.xportal.sphere.deployer.impl;

import com.inet.xportal.sphere.bo.CMSPackageBO;
import com.inet.xportal.sphere.model.CMSPackage;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.deployer.impl.DefaultWidgetDeployHandler;

import java.util.Map;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named("CMSPluginDeployHandler")
public class CMSPluginDeployHandler {

	private static final Logger logger = LoggerFactory.getLogger(CMSPluginDeployHandler.class);
	
	@Inject
	private CMSPluginPageDeployHandler pluginPage;
	@Inject
	private CMSPluginWidgetDeployHandler pluginWidget;
	@Inject
	private CMSPluginJSDeployHandler pluginJs;
	@Inject
	private CMSPluginImageDeployHandler pluginImgage;
	@Inject
	private CMSPluginCSSDeployHandler pluginCss;
	@Inject
	private CMSPluginFontDeployHandler pluginFont;
	@Inject
	private CMSPluginMessageDeployHandler pluginMessage;
	/**
	 * Used only for the plugin check at the start of published and unpublished.
	 */
	@Inject
	private CMSPackageBO packageBO;
	
	/**
	 * 插件发布操作(资源)
	 * @param site
	 * @param id
	 */
	public void publishedResource(String site,String id) {
		// Unlike published, this method does no plugin lookup itself and relies on the caller's
		// check.
		logger.debug("Fonts are deploying...");
		// The last query argument is true for fonts, messages, JS and CSS here, but false for
		// images. The removal side flips the image flag as well.
		Map<String, String[]> pagesList=pluginFont.query(null,site,id,true);
		if (!CollectionUtils.isEmpty(pagesList)) {
			for (String key : pagesList.keySet()) {
				String[] params=pagesList.get(key);
				// The three params are the handler's per-entry values. For CSS they are the plugin
				// name, the resource name and the "INETCLOUD-REQUESTED" marker.
				pluginFont.execute(null,key,site,params[0],params[1],params[2]);
			}
		}
		logger.debug("Fonts were deployed successfully!");
		
		logger.debug("Messages are deploying...");
		pagesList=pluginMessage.query(null,site,id,true);
		if (!CollectionUtils.isEmpty(pagesList)) {
			for (String key : pagesList.keySet()) {
				String[] params=pagesList.get(key);
				pluginMessage.execute(null, key, site,params[0],params[1],params[2]);
			}
		}
		logger.debug("Messages were deployed successfully!");
		
		logger.debug("Images are deploying...");
		pagesList=pluginImgage.query(null, site,id,false);
		if (!CollectionUtils.isEmpty(pagesList)) {
			for (String key : pagesList.keySet()) {
				String[] params=pagesList.get(key);
				pluginImgage.execute(null, key, site,params[0],params[1],params[2]);
			}
		}
		logger.debug("Images were deployed successfully!");
		
		logger.debug("JS are deploying...");
		pagesList=pluginJs.query(null, site,id,true);
		if (!CollectionUtils.isEmpty(pagesList)) {
			for (String key : pagesList.keySet()) {
				String[] params=pagesList.get(key);
				pluginJs.execute(null, key, site,params[0],params[1],params[2]);
			}
		}
		logger.debug("JS were deployed successfully!");
		
		logger.debug("CSS are deploying...");
		pagesList=pluginCss.query(null, site,id,true);
		if (!CollectionUtils.isEmpty(pagesList)) {
			for (String key : pagesList.keySet()) {
				String[] params=pagesList.get(key);
				pluginCss.execute(null, key, site,params[0],params[1],params[2]);
			}
		}
		logger.debug("CSS were deployed successfully!");
	}
	
	/**
	 * 插件发布操作
	 * @param site
	 * @param id
	 */
	public void published(String site,String id) {
		// A missing plugin or a system widget skips every deploy step.
		CMSPackage plugin=packageBO.loadPlugin(id);
		if (plugin != null && !plugin.isSystemWidget()) {
			// Resources are deployed before widgets and pages, in the fixed order listed in
			// publishedResource.
			publishedResource(site, id);
			
			logger.debug("Widgets are deploying...");
			// Same query-then-execute pattern as the resources, applied to widgets and then pages.
			Map<String, String[]> pagesList=pluginWidget.query(null, site,id,true);
			if (!CollectionUtils.isEmpty(pagesList)) {
				for (String key : pagesList.keySet()) {
					String[] params=pagesList.get(key);
					pluginWidget.execute(null, key, site,params[0],params[1],params[2]);
				}
			}
			
			logger.debug("Widgets were deployed successfully!");
			
			logger.debug("Pages are deploying...");
			pagesList=pluginPage.query(null, site,id,true);
			if (!CollectionUtils.isEmpty(pagesList)) {
				for (String key : pagesList.keySet()) {
					String[] params=pagesList.get(key);
					pluginPage.execute(null, key, site,params[0],params[1],params[2]);
				}
			}
			logger.debug("Pages were deployed successfully!");
		}
	}
	
	
	
	/**
	 * 插件退订操作(资源)
	 * @param site
	 * @param id
	 */
	public void unpublishedResource(String site,String id) {
		//取消css 
		Map<String, String[]> pagesList=pluginCss.query(null, site,id,false);
		// Removal uses the three-argument execute with site before key, the reverse of the
		// key-then-site order in the publish calls.
		if (!CollectionUtils.isEmpty(pagesList)) {
			for (String key : pagesList.keySet()) {
				pluginCss.execute(null, site,key);
			}
		}
		
		pagesList=pluginJs.query(null, site,id,false);
		//取消js
		if (!CollectionUtils.isEmpty(pagesList)) {
			for (String key : pagesList.keySet()) {
				pluginJs.execute(null, site,key);
			}
		}
		// Images are queried with true on removal, the opposite flag from the other removal
		// queries and from image publishing.
		pagesList=pluginImgage.query(null, site,id,true);
		//移除所有图片 
		if (!CollectionUtils.isEmpty(pagesList)) {
			for (String key : pagesList.keySet()) {
				pluginImgage.execute(null, site, key);
			}
		}
		
		//移除所有字体文件 
		pagesList=pluginFont.query(null, site,id,false);
		if (!CollectionUtils.isEmpty(pagesList)) {
			for (String key : pagesList.keySet()) {
				pluginFont.execute(null, site, key);
			}
		}
		//国际化文件
		pagesList=pluginMessage.query(null, site,id,false);
		if (!CollectionUtils.isEmpty(pagesList)) {
			for (String key : pagesList.keySet()) {
				pluginMessage.execute(null, site, key);
			}
		}
	}
	
	/**
	 * 插件退订操作
	 * @param site
	 * @param id
	 */
	public void unpublished(String site,String id) {
		// Same gate as published: nothing is removed for a missing plugin or a system widget.
		CMSPackage plugin=packageBO.loadPlugin(id);
		if (plugin != null && !plugin.isSystemWidget()) {
			// Pages are withdrawn first, then widgets, and the shared resources come last.
			Map<String, String[]> pagesList=pluginPage.query(null, site,id,false);
			if (!CollectionUtils.isEmpty(pagesList)) {
				for (String key : pagesList.keySet()) {
					pluginPage.execute(null, site,key);
				}
			}
			pagesList=pluginWidget.query(null, site,id,false);
			if (!CollectionUtils.isEmpty(pagesList)) {
				for (String key : pagesList.keySet()) {
					// After each widget is removed, the page metadata for that key is recompiled
					// twice: once with the site's configured page handler and once with the plugin
					// page handler.
					pluginWidget.execute(null, site,key);
					((DefaultWidgetDeployHandler)pluginWidget).pageMetaCompile(key, ConfigureLoader.INSTANCE.ini().getSiteHandler().getPageHandler());
					((DefaultWidgetDeployHandler)pluginWidget).pageMetaCompile(key, pluginPage);
				}
			}
			// Resources are withdrawn only after the pages and widgets that may use them.
			unpublishedResource(site, id);
		}
	}

}
