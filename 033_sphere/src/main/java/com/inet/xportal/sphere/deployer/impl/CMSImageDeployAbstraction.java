/*
 * Serves image files stored with CMS packages through the resource deploy handler. getModified
 * finds a module's version and pushes it into the shared cache version. query uses that state to
 * map matched images from one package (when defLang is set, it is the load key) or from all
 * published packages of the subclass's type, and can filter them through deployEnabled.
 * localStaticBuilder copies matched images under the static path when StaticVersionBO asks for a
 * reload. load streams one stored binary, and update writes content through the file-system
 * handler only when the request marker is present.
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
import com.inet.xportal.web.deployer.impl.ResourceDeployHandler;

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

public abstract class CMSImageDeployAbstraction extends ResourceDeployHandler {

	@Inject
	private CMSPackageBO packageBO;

	@Inject
	private CMSBinaryBO binaryBO;

	/**
	 * Subclasses choose which package type the all-packages branch of query fetches.
	 */
	protected abstract PackageType getType();

	/**
	 * When storageEngine() is true, the plugin is not checked at all. Otherwise the plugin must be
	 * non-null, and the file-system handler must report it deployed for this handle name, the
	 * plugin name, an empty key and the plugin's created time.
	 */
	protected boolean deployEnabled(CMSPackage plugin) {
		return storageEngine() || (plugin != null && ConfigureLoader.INSTANCE.getFsHandler().resourceDeployed(getHandleName(), plugin.getName(), "",
		        plugin.getCreatedTime()));
	}

	/**
	 * The lookup order is the inherited versions map first, then the package's created time, then
	 * the file-system modified time of the module resource. For example, if "shop" is not in
	 * versions and its package has createdTime 1000, the method returns 1000 and the cache version
	 * becomes 1000.
	 */
	public final long getModified(String module) {

		long val = 0l;
		if (!versions.containsKey(module)) {
			CMSPackage plugin = packageBO.loadByName(module);
			val = plugin != null ? plugin.getCreatedTime() : ConfigureLoader.INSTANCE.getFsHandler().getModified(getModuleResource(module));
		} else {
			val = (long) versions.get(module);
		}
		// Every call may change the global cache version that other handlers read, not just return
		// a value.
		if (WebContext.INSTANCE.cache().getVersion() != val) {
			WebContext.INSTANCE.cache().setVersion(val);
		}
		return val;
	}

	/**
	 * Writes the package's images into the local static folder.
	 */
	public void localStaticBuilder(String context, String module) {
		// Because of short-circuiting, getModified runs, and touches the cache version, only when
		// localStatic() is true.
		if (localStatic() && WebContext.INSTANCE.cache().getBean(StaticVersionBO.class).reloadStaticContent(module, getModified(module))) {
			// In web-deploy mode an existing handle/module folder counts as already built, so
			// nothing is rewritten.
			if (WebContext.INSTANCE.cache().isWebdeploy() && new File(WebContext.INSTANCE.cache().getStaticPath(),
			        FileUtil.pathBuilder(getHandleName(), module)).exists()) {
				return;
			}

			CMSPackage plugin = packageBO.loadByName(module);
			// An unknown module gives a null result, so the loop below is skipped.
			SearchDTO dto = plugin == null ? null : binaryBO.queryByPlugin(plugin.getUuid(), getHandleName());
			if (dto != null && dto.getTotal() > 0) {
				for (FileInfoModel item : (List<FileInfoModel>) dto.getItems()) {
					// Files that isMatchedImages rejects are not written.
					if (ConfigureLoader.INSTANCE.isMatchedImages(item.getFile())) {
						// The target path is the handle name, then the module, then the package
						// resource name after ZipModule.truncateModule with the handle name.
						String tmp = FileUtil.pathBuilder(getHandleName(), module, ZipModule.truncateModule(
								ZipModule.getResourceName(plugin, item, ""), getHandleName()));

						// makeDir creates the folders under the static path and returns the
						// directory in path[0] and the file name in path[1].
						String[] path = ResourceArchive.makeDir(WebContext.INSTANCE.cache().getStaticPath(), tmp);
						logger.debug("Static resource {} is saved", tmp);
						FileOutputStream output = null;
						try {
							output = new FileOutputStream(new File(path[0], path[1]));
							binaryBO.getLast(item, output);
						} catch (Throwable e) {
							logger.warn("File {} is created fail.", tmp, e);
						} finally {
							// closeQuietly accepts a null output, which is the case when the
							// stream constructor threw.
							IOUtils.closeQuietly(output);
						}
					}
				}
			}
		}
	}

	@Override
	public FileInfoModel load(String module, String collections) {
		// The module argument is ignored, and collections alone is the binary's key.
		return binaryBO.load(collections);
	}

	@Override
	public Map<String, String[]> query(ServletContext context, String module, final String defLang, boolean deploy) {
		logger.debug("Query plugin from database..");
		Map<String, String[]> maps = new HashMap<>();

		if (StringUtils.hasLength(defLang)) {
			CMSPackage plugin = packageBO.load(defLang);
			// When deploy is false, the package is mapped without the deployEnabled check.
			if (plugin != null && (!deploy || deployEnabled(plugin))) {
				SearchDTO dto = binaryBO.queryByPlugin(plugin.getUuid(), getHandleName());
				if (dto != null && dto.getTotal() > 0) {
					for (FileInfoModel item : (List<FileInfoModel>) dto.getItems()) {
						if (ConfigureLoader.INSTANCE.isMatchedImages(item.getFile())) {
							ZipModule.mapBuilder(maps, plugin, item);
						}
					}
				}
			}
		} else {
			SearchDTO dto = packageBO.query(getType(), StatusType.PUBLISHED);
			// Having no published packages of this type yields an empty map, not null.
			if (dto == null || dto.getTotal() <= 0) {
				return maps;
			}
			logger.debug("Add more from default resource module..");

			for (CMSPackage comapare : (List<CMSPackage>) dto.getItems()) {
				if (deploy && !deployEnabled(comapare)) {
					continue;
				}
				SearchDTO find = binaryBO.queryByPlugin(comapare.getUuid(), getHandleName());
				if (find != null && find.getTotal() > 0) {
					for (FileInfoModel item : (List<FileInfoModel>) find.getItems()) {
						if (ConfigureLoader.INSTANCE.isMatchedImages(item.getFile())) {
							ZipModule.mapBuilder(maps, comapare, item);
						}
					}
				}
			}
		}
		return maps;
	}

	/**
	 * Returns -1 only for an empty collections key. It returns 0 even when nothing is found, in
	 * which case nothing is written to out.
	 */
	public int load(String module, String collections, String defLang, String pattern, OutputStream out) {

		if (!StringUtils.hasLength(collections)) {
			return -1;
		}

		FileInfoModel item = load(module, collections);
		logger.debug("image load {} found {}", collections, item);

		if (item != null) {
			binaryBO.getLast(item, out);
		}
		return 0;
	}

	protected String[] update(ServletContext context, String content, String site, String module, String resourceKey,
	        String defLang) {
		// Content that starts with "[" loses its first three characters before any check, and the
		// shortened value is what gets returned.
		if (StringUtils.hasLength(content) && content.startsWith("[")) {
			content = content.substring(3);
		}

		if ("INETCLOUD-REQUESTED".equals(defLang) && StringUtils.hasLength(content)) {
			// Even with the marker, the write happens only if the handler accepts this key for the
			// module's current version from getModified.
			if (ConfigureLoader.INSTANCE.getFsHandler().resourceDeployed(getHandleName(), module, resourceKey, getModified(module))) {
				logger.debug("Image {} is deploy to {} module {} ...", resourceKey, module);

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
