/*
 * Base for font deploy handlers that keep font files inside CMS packages in the database. query
 * collects the files that the configuration recognises as fonts, from one package or from every
 * published package of the subclass's type. localStaticBuilder copies those files into the static
 * folder when the static version changes, and load streams one stored file by binary id.
 * getModified supplies the module version and also updates the shared cache version. update uses
 * that version to decide whether a requested font is written out through the file-system handler.
 */
package com.inet.xportal.sphere.deployer.impl;

import com.inet.xportal.nosql.web.bo.StaticVersionBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.FileInfoModel;
import com.inet.xportal.sphere.bo.CMSBinaryBO;
import com.inet.xportal.sphere.bo.CMSPackageBO;
import com.inet.xportal.sphere.data.PackageType;
import com.inet.xportal.sphere.data.StatusType;
import com.inet.xportal.sphere.model.CMSPackage;
import com.inet.xportal.sphere.utils.ZipModule;
import com.inet.xportal.util.FileUtil;
import com.inet.xportal.web.archive.ResourceArchive;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.deployer.impl.FontDeployHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.servlet.ServletContext;

import org.apache.commons.io.IOUtils;
import org.apache.shiro.util.StringUtils;

public abstract class CMSFontDeployAbstraction extends FontDeployHandler {

	@Inject
	private CMSPackageBO packageBO;

	@Inject
	private CMSBinaryBO binaryBO;

	/**
	 * The package type whose published packages query scans when no plugin is given.
	 */
	protected abstract PackageType getType();

	/**
	 * True with a storage engine, or when the package is reported deployed for its name and
	 * creation time. A null package passes only with a storage engine.
	 */
	protected boolean deployEnabled(CMSPackage plugin) {
		return (storageEngine() || (plugin != null && ConfigureLoader.INSTANCE.getFsHandler().resourceDeployed(getHandleName(), plugin.getName(), "", plugin.getCreatedTime())));
	}

	/**
	 * Unlike the CSS builder, files keep their resource name instead of their binary id, and only
	 * files matching the configured font patterns are written. The whole step runs only when local
	 * static is on and the version check asks for a reload.
	 */
	public void localStaticBuilder(String prefix, String fileName) {
		if (localStatic()) {
			StaticVersionBO asserVersionService = WebContext.INSTANCE.cache().getBean(StaticVersionBO.class);
			long version = getModified(fileName);
			// reload the origin
			if (asserVersionService.reloadStaticContent(fileName, version)) {
				// web-deploy and locale allowed
				if (WebContext.INSTANCE.cache().isWebdeploy() &&
						new File(WebContext.INSTANCE.cache().getStaticPath(), FileUtil.pathBuilder(getHandleName(), new String[]{fileName})).exists()){
					// Under web-deploy, an existing folder for this name is left untouched and
					// nothing is rewritten.
					return;
				}

				// save into static folder
				CMSPackage cmsPlugin = this.packageBO.loadByName(fileName);
				SearchDTO searchDTO = cmsPlugin == null ? null : binaryBO.queryByPlugin(cmsPlugin.getUuid(), getHandleName());
				if (searchDTO != null && searchDTO.getTotal() > 0) {
					for (FileInfoModel temp : (List<FileInfoModel>) searchDTO.getItems()) {
						if (ConfigureLoader.INSTANCE.isMatchedFonts(temp.getFile())) {
							// The target is handler/fileName/resource name, where
							// ZipModule.truncateModule trims the resource name against the handler
							// name.
							String saveAs = FileUtil.pathBuilder(this.getHandleName(), new String[]{fileName, ZipModule.truncateModule(ZipModule.getResourceName(cmsPlugin, temp, ""), getHandleName())});
							String[] source = ResourceArchive.makeDir(WebContext.INSTANCE.cache().getStaticPath(), saveAs);
							logger.debug("Static resource {} is saved",saveAs);
							OutputStream os = null;
							try {
								os = new FileOutputStream(new File(source[0], source[1]));
								binaryBO.getLast(temp, os);
							} catch (Throwable ex) {
								// A failed file is logged and the remaining files are still
								// written.
								logger.warn("File {} is created fail.", saveAs, ex);
							} finally {
								IOUtils.closeQuietly(os);
							}

						}
					}
				}
			}
		}
	}

	/**
	 * Lookup order is the versions cache, then the package creation time, then the file-system
	 * time. Each call also overwrites the shared cache version with the result.
	 */
	public final long getModified(String key) {
		long time = 0l;
		if (!versions.containsKey(key)) {
			CMSPackage resource = this.packageBO.loadByName(key);
			if (resource != null){
				time = resource.getCreatedTime();
			}else {
				time = ConfigureLoader.INSTANCE.getFsHandler().getModified(getModuleResource(key));
			}
		} else {
			time = versions.get(key);
		}
		// keep the cache version in sync with the latest one
		if (WebContext.INSTANCE.cache().getVersion() != time) {
			WebContext.INSTANCE.cache().setVersion(time);
		}
		return time;
	}

	@Override
	public FileInfoModel load(String prefix, String uuid) {
		return binaryBO.load(uuid);
	}


	@Override
	public Map<String, String[]> query(ServletContext context, String prefix, String plugin, boolean validAll) {
		logger.debug("Query fonts in the plugin from database..");
		Map<String, String[]> fontMap = new HashMap<String, String[]>();
		if (StringUtils.hasLength(plugin)) {
			CMSPackage cmsPlugin = this.packageBO.load(plugin);
			if (cmsPlugin != null && (!validAll || deployEnabled(cmsPlugin))) {
				// validate with CMS Plugin
				SearchDTO searchDTO = binaryBO.queryByPlugin(cmsPlugin.getUuid(), getHandleName());
				if (searchDTO != null && searchDTO.getTotal() > 0) {
					for (FileInfoModel temp : (List<FileInfoModel>) searchDTO.getItems()) {
						if (ConfigureLoader.INSTANCE.isMatchedFonts(temp.getFile())) {
							ZipModule.mapBuilder(fontMap, cmsPlugin, temp);
						}
					}
				}
			}
		} else {
			// retrieve default font from module
			SearchDTO packageSearch = this.packageBO.query(getType(), StatusType.PUBLISHED);
			if (packageSearch != null && packageSearch.getTotal() > 0) {
				// validate with modulate name
				logger.debug("Add more from default resource module..");
				for (CMSPackage res : (List<CMSPackage>) packageSearch.getItems()) {
					if (!validAll || deployEnabled(res)) {
						SearchDTO fileInfoSearch = binaryBO.queryByPlugin(res.getUuid(), getHandleName());
						if (fileInfoSearch != null && fileInfoSearch.getTotal() > 0) {
							for (FileInfoModel temp : (List<FileInfoModel>) fileInfoSearch.getItems()) {
								if (ConfigureLoader.INSTANCE.isMatchedFonts(temp.getFile())) {
									ZipModule.mapBuilder(fontMap, res, temp);
								}
							}
						}
					}
				}
			}
		}
		return fontMap;
	}

	/**
	 * Load font from Binary Services.
	 *
	 * @param prefix
	 * @param uuid
	 * @param module
	 * @param fileName
	 * @param os
	 * @return
	 */
	public int load(String prefix, String uuid, String module, String fileName, OutputStream os) {
		// An empty id returns -1. Otherwise the method returns 0 whether or not a stored file was
		// found and written to os.
		if (!StringUtils.hasLength(uuid)) {
			return -1;
		}
		FileInfoModel models = load(prefix, uuid);
		if (models != null) {
			binaryBO.getLast(models, os);
		}
		return 0;
	}

	/**
	 * Update content while downloading font.
	 *
	 * @param context
	 * @param dataKey
	 * @param site
	 * @param module
	 * @param plugin
	 * @param content
	 * @return
	 */
	protected String[] update(ServletContext context, String dataKey, String site, String module, String plugin, String content) {
		// Uses the same three-character trim as the CSS handler when the key starts with '['.
		if (StringUtils.hasLength(dataKey) && dataKey.startsWith("[")){
			dataKey = dataKey.substring(3);
		}
		//check for copying font
		if ("INETCLOUD-REQUESTED".equals(content) && StringUtils.hasLength(dataKey) &&
				ConfigureLoader.INSTANCE.getFsHandler().resourceDeployed(getHandleName(), module, plugin, getModified(module) )){
			// copy font to locale path
			logger.debug("Font {} is deploying...", plugin);
			// Runs only for marker content whose resource is already deployed at the module's
			// current version. The content itself is returned unchanged either way.
			ConfigureLoader.INSTANCE.getFsHandler().writeResource(this,site, dataKey, module, plugin);
		}
		return new String[] { dataKey, content };
	}

	@Override
	protected void remove(String prefix, String channel, String module, String fileName) {
		// Delegates unchanged to the parent handler.
		super.remove(prefix, channel, module, fileName);
	}
}
