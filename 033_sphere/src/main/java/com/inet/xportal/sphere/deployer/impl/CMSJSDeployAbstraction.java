/*
 * Serves JavaScript files stored with CMS packages through the script deploy handler, and every
 * stored file of a package counts, with no file-name filter. getModified resolves a module version
 * from the versions map, the package created time or the file-system time, and stores it as the
 * cache version. query feeds each package's whole binary search result to ZipModule.mapBuilder,
 * for either one package loaded by defLang or every published package of the subclass's type.
 * localStaticBuilder writes all of a package's files under the static path when a reload is due.
 * load streams one binary, and update writes content only under the request marker.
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
import com.inet.xportal.web.deployer.impl.JavaScriptDeployHandler;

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

public abstract class CMSJSDeployAbstraction extends JavaScriptDeployHandler {

	@Inject
	private CMSPackageBO packageBO;

	@Inject
	private CMSBinaryBO binaryBO;

	protected abstract PackageType getType();

	protected boolean deployEnabled(CMSPackage plugin) {
		// With storageEngine() true every package passes, null included. Otherwise the handler
		// must confirm the package name is deployed at its created time.
		return storageEngine() || (plugin != null && ConfigureLoader.INSTANCE.getFsHandler().resourceDeployed(getHandleName(), plugin.getName(), "",
		        plugin.getCreatedTime()));
	}

	/**
	 * Checks the versions map first, then the package created time, and falls back to the
	 * file-system modified time when no package exists. A differing result overwrites the shared
	 * cache version.
	 */
	public final long getModified(String module) {

		long val = 0l;
		if (!versions.containsKey(module)) {
			CMSPackage model = packageBO.loadByName(module);
			val = model != null ? model.getCreatedTime() : ConfigureLoader.INSTANCE.getFsHandler().getModified(getModuleResource(module));
		} else {
			val = (long) versions.get(module);
		}
		if (WebContext.INSTANCE.cache().getVersion() != val) {
			WebContext.INSTANCE.cache().setVersion(val);
		}
		return val;
	}

	public void localStaticBuilder(String context, String module) {
		// getModified runs only after localStatic() succeeds, and its value decides whether
		// StaticVersionBO reports that the content needs reloading.
		if (localStatic() && WebContext.INSTANCE.cache().getBean(StaticVersionBO.class).reloadStaticContent(module, getModified(module))) {
			// In web-deploy mode an existing handle/module folder means the files were written
			// earlier, so the method returns.
			if (WebContext.INSTANCE.cache().isWebdeploy() && new File(WebContext.INSTANCE.cache().getStaticPath(),
			        FileUtil.pathBuilder(getHandleName(), module)).exists()) {
				return;
			}

			CMSPackage plugin = packageBO.loadByName(module);
			SearchDTO dto = plugin != null ? binaryBO.queryByPlugin(plugin.getUuid(), getHandleName()) : null;
			if (dto != null && dto.getTotal() > 0) {
				// Every file of the package is written here, scripts or not.
				for (FileInfoModel item : (List<FileInfoModel>) dto.getItems()) {
					String tmp = FileUtil.pathBuilder(getHandleName(), module, ZipModule.truncateModule(
							ZipModule.getResourceName(plugin, item, ""), getHandleName()));

					// The returned pair holds the created directory and the file name, and both
					// are joined to open the output file.
					String[] path = ResourceArchive.makeDir(WebContext.INSTANCE.cache().getStaticPath(), tmp);
					logger.debug("Static resource {} is saved", tmp);
					FileOutputStream output = null;
					try {
						output = new FileOutputStream(new File(path[0], path[1]));
						binaryBO.getLast(item, output);
					} catch (Throwable e) {
						// Any Throwable is logged with the path, so one bad file does not stop the
						// others.
						logger.warn("File {} is created fail.", tmp, e);
					} finally {
						// Handles a null stream left behind when opening the file failed.
						IOUtils.closeQuietly(output);
					}
				}
			}
		}
	}

	@Override
	public FileInfoModel load(String module, String collections) {
		// The module argument is unused; the binary is fetched by the collections key alone.
		return binaryBO.load(collections);
	}

	@Override
	public Map<String, String[]> query(ServletContext context, String module, final String defLang, boolean deploy) {
		logger.debug("Query plugin from database..");
		Map<String, String[]> maps = new HashMap<>();

		if (StringUtils.hasLength(defLang)) {
			CMSPackage plugin = packageBO.load(defLang);
			if (plugin != null && (!deploy || deployEnabled(plugin))) {
				// The whole search result goes to mapBuilder, which receives null or empty results
				// as they are.
				ZipModule.mapBuilder(maps, plugin, binaryBO.queryByPlugin(plugin.getUuid(), getHandleName()));
			}
		} else {
			SearchDTO dto = packageBO.query(getType(), StatusType.PUBLISHED);
			if (dto == null || dto.getTotal() <= 0) {
				return maps;
			}
			logger.debug("Add more from default resource module..");

			for (CMSPackage comapare : (List<CMSPackage>) dto.getItems()) {
				// The deployEnabled filter applies only when deploy is true.
				if (deploy && !deployEnabled(comapare)) {
					continue;
				}
				ZipModule.mapBuilder(maps, comapare, binaryBO.queryByPlugin(comapare.getUuid(), getHandleName()));
			}
		}
		logger.debug("The maps data size: {}", maps.size());
		return maps;
	}

	/**
	 * Returns -1 for an empty key and 0 otherwise, including when no binary is found and out stays
	 * untouched.
	 */
	public int load(String module, String collections, String defLang, String pattern, OutputStream out) {
		if (!StringUtils.hasLength(collections)) {
			return -1;
		}

		FileInfoModel item = load(module, collections);
		if (item != null) {
			binaryBO.getLast(item, out);
		}
		return 0;
	}

	protected String[] update(ServletContext context, String content, String site, String module, String resourceKey,
	        String defLang) {

		// A leading "[" removes three characters, and the trimmed content is both checked and
		// returned.
		if (StringUtils.hasLength(content) && content.startsWith("[")) {
			content = content.substring(3);
		}

		// Only the INETCLOUD-REQUESTED marker with content triggers a write. Even then,
		// resourceDeployed must pass for the current version of module.
		if ("INETCLOUD-REQUESTED".equals(defLang) && StringUtils.hasLength(content)) {
			if (ConfigureLoader.INSTANCE.getFsHandler().resourceDeployed(getHandleName(), module, resourceKey, getModified(module))) {
				logger.debug("Javascript {} is deploying...", resourceKey);
				ConfigureLoader.INSTANCE.getFsHandler().writeResource(this, site, content, module, resourceKey);
			}
		}

		return new String[] { content, defLang };
	}

	@Override
	protected void remove(String site, String resource, String module, String defLang) {
		super.remove(site, resource, module, defLang);
	}

}
