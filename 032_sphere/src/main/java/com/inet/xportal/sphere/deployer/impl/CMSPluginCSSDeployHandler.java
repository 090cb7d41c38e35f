/*
 * Supplies CMS plugin stylesheets to the theme deploy handler. query maps each stored "theme" file
 * id to a plugin name, a resource name and the marker "INETCLOUD-REQUESTED", for one plugin or for
 * every published plugin. update recognises that marker and replaces it with the stored CSS text,
 * decoded as UTF-8. getResourceName strips a ".css" suffix before ZipModule builds the name.
 */
package com.inet.xportal.sphere.deployer.impl;

import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.FileInfoModel;
import com.inet.xportal.sphere.bo.CMSBinaryBO;
import com.inet.xportal.sphere.bo.CMSPackageBO;
import com.inet.xportal.sphere.data.PackageType;
import com.inet.xportal.sphere.data.StatusType;
import com.inet.xportal.sphere.model.CMSPackage;
import com.inet.xportal.sphere.utils.ZipModule;
import com.inet.xportal.web.cache.SiteManager;
import com.inet.xportal.web.data.SiteDTO;
import com.inet.xportal.web.deployer.impl.DefaultThemeDeployHandler;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.servlet.ServletContext;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CMSPluginCSSDeployHandler extends DefaultThemeDeployHandler {

	private static final Logger logger = LoggerFactory.getLogger(CMSPluginCSSDeployHandler.class);
	
	@Inject
	private CMSPackageBO packageBO;
	@Inject
	private CMSBinaryBO binaryBO;
	
	@Override
	public Map<String, String[]> query(ServletContext servlet, String site, String plugin, boolean published) {
		logger.debug("Query plugin from database..");
			// Returns null, not an empty map, when the site is not in the site cache.
			// CMSPluginDeployHandler guards with CollectionUtils.isEmpty, which treats null as
			// empty.
			SiteDTO siteDto=(SiteDTO)SiteManager.INSTANCE.cache().getItem(site);
			if(siteDto == null){
				return null;
			}
			Map<String, String[]> idCSSMap=new HashMap<String, String[]>();
			// A non-empty plugin id limits the map to that package. Otherwise every published
			// PLUGIN package is scanned.
			if (StringUtils.hasLength(plugin)) {
				CMSPackage plug=(CMSPackage)packageBO.load(plugin);
				if (plug != null) {
					SearchDTO searchDTO=binaryBO.queryByPlugin(plug.getUuid(), "theme");
					// Only files stored under the "theme" category are collected.
					if (searchDTO!=null && searchDTO.getTotal() > 0) {
						for (FileInfoModel fileModel : (List<FileInfoModel>) (List) searchDTO.getItems()) {
							// Keys are file uuids, so a repeated uuid overwrites the earlier
							// entry. The third element is the marker that update later swaps for
							// the CSS body.
							idCSSMap.put(fileModel.getUuid(), new String[] { plug.getName(),	getResourceName(plug.getName(), fileModel.getFile()), "INETCLOUD-REQUESTED" });
						}
					}
				}
			}
			else{
				SearchDTO result=packageBO.query(PackageType.PLUGIN, StatusType.PUBLISHED);
				// No published plugins gives an empty map rather than null.
				if(result ==null || result.getTotal() <=0){
					return idCSSMap;
				}
				logger.debug("Add more from default resource module..");
				for (CMSPackage plug : (List<CMSPackage>) (List) result.getItems()) {
					SearchDTO searchDTO=binaryBO.queryByPlugin(plug.getUuid(), "theme");
					if (searchDTO!=null && searchDTO.getTotal() > 0) {
						for (FileInfoModel fileModel : (List<FileInfoModel>) (List) searchDTO.getItems()) {
							idCSSMap.put(fileModel.getUuid(), new String[] { plug.getName(),	getResourceName(plug.getName(), fileModel.getFile()), "INETCLOUD-REQUESTED" });
						}
					}
				}
			}
		return idCSSMap;
	}

	@Override
	protected String[] update(ServletContext servlet, String id, String name, String site, String fileName, String update) {
		if (StringUtils.hasLength(id)) {
			// Strips a three-character "[0]" or "[1]" prefix so that the id matches the stored
			// file. For example, "[1]abc4" becomes "abc4".
			if (id.startsWith("[0]") || id.startsWith("[1]")) {
				id=id.substring(3);
			}
		}
		// Only the marker value triggers a load, and any other update text is returned as given.
		// If getLast returns null, the marker string itself is returned.
		if ("INETCLOUD-REQUESTED".equals(update) && StringUtils.hasLength(id)) {
			logger.debug("The CSS name is : {}", fileName);
			ByteArrayOutputStream css=new ByteArrayOutputStream();
			FileInfoModel fileInfoModel = (FileInfoModel)binaryBO.getLast(id, css);
			if (fileInfoModel != null) {
				update=new String(css.toByteArray(),Charset.forName("UTF-8"));
			}
		}
		if (StringUtils.hasLength(id)) {
			return new String[] { id,update };
		}
		return new String[] { id,update };
	}
	
	/**
	 * Example: plugin "news" with file "main.css" passes ("news", "main") to ZipModule. A name
	 * without ".css" is passed unchanged.
	 */
	private String getResourceName(String name,String filename){
		if (filename.endsWith(".css")) {
			filename=filename.substring(0, filename.length()-".css".length());
		}
		return ZipModule.getResourceName(name, filename);
	}

}
