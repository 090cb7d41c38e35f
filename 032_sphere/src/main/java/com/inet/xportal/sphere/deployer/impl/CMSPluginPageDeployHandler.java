/*
 * Lists the page plugins stored for CMS packages and supplies their content to the parent page
 * handler. query resolves one package through loadPlugin, or walks every published plugin package.
 * It then asks pluginBO for the package's "page" plugins by package name and maps each plugin uuid
 * to the package name, a resource name built from the plugin name, and a requested marker. update
 * strips an optional "[0]" or "[1]" prefix and, when the content is that marker, swaps in the
 * stored page content.
 */
package com.inet.xportal.sphere.deployer.impl;

import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.sphere.bo.CMSPackageBO;
import com.inet.xportal.sphere.bo.CMSPluginBO;
import com.inet.xportal.sphere.data.PackageType;
import com.inet.xportal.sphere.data.StatusType;
import com.inet.xportal.sphere.model.CMSPackage;
import com.inet.xportal.sphere.model.CMSPlugin;
import com.inet.xportal.sphere.utils.ZipModule;
import com.inet.xportal.web.cache.SiteManager;
import com.inet.xportal.web.data.SiteDTO;
import com.inet.xportal.web.deployer.impl.DefaultPageDeployHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.servlet.ServletContext;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Deploy page plugin from DB into underlying file system.
 */
public class CMSPluginPageDeployHandler extends DefaultPageDeployHandler{
	
	
	private static final Logger logger = LoggerFactory.getLogger(CMSPluginPageDeployHandler.class);
	
	@Inject
	private CMSPackageBO packageBO;
	
	@Inject
	private CMSPluginBO pluginBO;
	
	/**
	 * The compareFirst flag is not read here.
	 */
	@Override
	public Map<String, String[]> query(ServletContext context, String site, String cmsUUID, boolean compareFirst){
		logger.debug("Query plugin from database..");
		SiteDTO siteDTO=SiteManager.INSTANCE.cache().getItem(site);
		// An unknown site yields null instead of an empty map.
		if(siteDTO==null){
			return null;
		}
		Map<String, String[]> map=new HashMap<String, String[]>();
		if(StringUtils.hasLength(cmsUUID)){
			// A single package is loaded through loadPlugin here, while the other handlers use
			// load.
			CMSPackage pkg=packageBO.loadPlugin(cmsUUID);
			if(pkg!=null){
				// Page plugins are looked up by package name, not by package uuid.
				SearchDTO searchDTO=this.pluginBO.queryByPlugin(pkg.getName(), "page");
				if(searchDTO!=null&&searchDTO.getTotal()>0){
					for(CMSPlugin plugin : (List<CMSPlugin>) (List) searchDTO.getItems()){
						// Keyed by plugin uuid, which update later uses to load the stored page.
						map.put(plugin.getUuid(), new String[]{pkg.getName(), ZipModule.getResourceName(pkg.getName(), plugin.getName()), "INETCLOUD-REQUESTED"});
					}
				}				
			}
		}else{
			SearchDTO searchDTO=packageBO.query(PackageType.PLUGIN, StatusType.PUBLISHED);
			if(searchDTO!=null&&searchDTO.getTotal()>0){
				logger.debug("Add more from default resource module..");
				for(CMSPackage cmsPkg : (List<CMSPackage>) (List) searchDTO.getItems()){
					SearchDTO pageSearchDTO=this.pluginBO.queryByPlugin(cmsPkg.getName(), "page");
					if(pageSearchDTO!=null&&pageSearchDTO.getTotal()>0){
						for(CMSPlugin plugin : (List<CMSPlugin>) (List) pageSearchDTO.getItems()){
							map.put(plugin.getUuid(), new String[]{cmsPkg.getName(), ZipModule.getResourceName(cmsPkg.getName(), plugin.getName()), "INETCLOUD-REQUESTED"});
						}
					}
				}
			}				
		}
		return map;
	}
	
	@Override
	protected String[] update(ServletContext context, String contextName, String site, String language, String fileName, String content)
	{
		String pluginId=contextName;
		if(StringUtils.hasLength(pluginId)&&(pluginId.startsWith("[0]")||pluginId.startsWith("[1]"))){
			// Drops the three-character prefix, so "[0]p7" becomes "p7".
			pluginId=pluginId.substring(3);
		}
		// The content argument doubles as a status: only the marker value triggers a load from the
		// database.
		if("INETCLOUD-REQUESTED".equals(content)&&StringUtils.hasLength(pluginId)){
			//Load the page content of the plugin from database
			CMSPlugin plugin=pluginBO.load(pluginId);
			if(plugin!=null){
				// When no plugin is found, content keeps the marker value.
				content=plugin.getContent();
			}
		}
			logger.debug("Content of this page: {}", content);

		// Returns the stripped plugin id with the page content, or with the unchanged argument
		// when nothing was loaded.
		return new String[]{pluginId, content};
	}	
}
