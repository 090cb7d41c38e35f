/*
 * Base for theme deploy handlers that serve CSS files kept in CMS packages in the database.
 * Subclasses supply the package type. query gathers the .css files of one named package, or of
 * every published package of that type, into a resource map. localStaticBuilder writes a module's
 * stored files into the static folder when the static version has changed, and getModified
 * supplies that version while also pushing it into the shared cache version. update replaces
 * requested-marker content with the stored file text.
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
import com.inet.xportal.web.cache.CSSManager;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.CSSItemDTO;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.deployer.impl.DefaultThemeDeployHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.servlet.ServletContext;

import org.apache.commons.io.IOUtils;
import org.apache.shiro.util.StringUtils;

public abstract class CMSCSSDeployAbstraction extends DefaultThemeDeployHandler {

	@Inject
	private CMSPackageBO packageBO;

	@Inject
	private CMSBinaryBO binaryBO;


	/**
	 * The package type whose published packages query lists when no plugin is given.
	 */
	protected abstract PackageType getType();

	/**
	 * True when a storage engine is in use, or when the file-system handler reports the package's
	 * resources deployed for its name and creation time. A null package passes only in the
	 * storage-engine case.
	 */
	protected boolean deployEnabled(CMSPackage plugin) {
		return (storageEngine() || (plugin != null && ConfigureLoader.INSTANCE.getFsHandler().resourceDeployed(getHandleName(), plugin.getName(), "", plugin.getCreatedTime())));
	}

	@Override
	public FileInfoModel load(String prefix, String uuid) {
		return binaryBO.load(uuid);
	}

	/**
	 * Returns the module version. A cached entry in versions wins, then the package's creation
	 * time, then the file-system time of the module resource.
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
			// Each call sets the shared version to this module's time, so the module asked for
			// last decides the shared value.
			WebContext.INSTANCE.cache().setVersion(time);
		}
		return time;
	}

	/**
	 * Runs only when local static is on and StaticVersionBO says the content must be reloaded for
	 * this version. It then writes each stored file of the module's package to the static path.
	 */
	public void localStaticBuilder(String prefix, String module) {
		if (localStatic()) {
			StaticVersionBO asserVersionService = WebContext.INSTANCE.cache().getBean(StaticVersionBO.class);
			long version = getModified(module);
			// reload the origin
			if (asserVersionService.reloadStaticContent(module, version)) {

				// web-deploy and locale allowed
				if (WebContext.INSTANCE.cache().isWebdeploy() &&
						new File(WebContext.INSTANCE.cache().getStaticPath(), FileUtil.pathBuilder(getHandleName(), new String[]{module})).exists()){
					// Under web-deploy an existing folder for this module is kept as is and
					// nothing is rewritten.
					return;
				}

				// save into static folder
				CMSPackage plugin = this.packageBO.loadByName(module);
				// When no package has this name, no search runs and nothing is written.
				SearchDTO searchDTO = plugin == null ? null : binaryBO.queryByPlugin(plugin.getUuid(), getHandleName());
				if (searchDTO != null && searchDTO.getTotal() > 0) {
					for (FileInfoModel temp : (List<FileInfoModel>) searchDTO.getItems()) {
						// Each file is stored as <handle>/<module>/<uuid>.css, named by binary
						// id rather than original name.
						String saveAs = FileUtil.pathBuilder(this.getHandleName(), new String[]{module, temp.getUuid() + ".css"});
						// The two returned parts are used as the parent folder and the file name
						// of the target.
						String[] source = ResourceArchive.makeDir(WebContext.INSTANCE.cache().getStaticPath(), saveAs);
						logger.debug("Static resource {} is saved",saveAs);
						FileOutputStream os = null;
						try {
							os = new FileOutputStream(new File(source[0], source[1]));
							binaryBO.getLast(temp, os);
							// When remote themes are on, each written file is also registered with
							// CSSManager under its binary id with media "screen". The file is
							// named after its original file name without ".css", so "main.css"
							// becomes "main".
							if (remoteCache()){
								String resourceName = temp.getFile();
								if (resourceName.endsWith(".css")){
									resourceName = resourceName.substring(0, resourceName.length() - ".css".length());
								}
								// store css items to css manager
								CSSItemDTO cssItem = new CSSItemDTO(temp.getUuid(), resourceName, module,  "screen", prefix, saveAs);
								CSSManager.INSTANCE.cache(remoteCache()).setItem(cssItem.getUuid(),cssItem);
							}
						} catch (Throwable ex) {
							// A failed file is logged and the loop continues with the next one.
							logger.warn("File {} is created fail.", saveAs, ex);
						} finally {
							IOUtils.closeQuietly(os);
						}

					}
				}
			}
		}
	}

	public boolean remoteCache() {
		return ConfigureLoader.INSTANCE.remoteTheme();
	}

	/**
	 * With a plugin id, only that package is used; otherwise every published package of getType()
	 * is used. When validAll is false, the deployEnabled check is skipped. Each package's files
	 * for this handler are added through ZipModule.mapBuilder with the ".css" filter.
	 */
	public Map<String, String[]> query(ServletContext context, String prefix, String plugin, boolean validAll) {
		logger.debug("Query plugin from database..");
		Map<String, String[]> resourceMap = new HashMap<String, String[]>();


		if (StringUtils.hasLength(plugin)) {
			CMSPackage resource = this.packageBO.load(plugin);
			if (resource != null && (!validAll || deployEnabled(resource))) {
				SearchDTO fileInfoSearch = binaryBO.queryByPlugin(resource.getUuid(), getHandleName());
				ZipModule.mapBuilder(resourceMap, resource, fileInfoSearch,".css");
			}
		} else {
			// retrieve default resource from module
			SearchDTO packageSearch = this.packageBO.query(getType(), StatusType.PUBLISHED);
			if (packageSearch != null && packageSearch.getTotal() > 0) {
				// validate with modulate name
				logger.debug("Add more from default resource module..");
				for (CMSPackage res : (List<CMSPackage>) packageSearch.getItems()) {
					if (!validAll || deployEnabled(res)) {
						SearchDTO fileInfoSearch = binaryBO.queryByPlugin(res.getUuid(), getHandleName());
						ZipModule.mapBuilder(resourceMap, res, fileInfoSearch,".css");
					}
				}
			}
		}
		return resourceMap;
	}

	/**
	 * Update remote resource after download file to local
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
		// A key starting with '[' loses its first three characters, so "[0]abc" becomes "abc".
		if (StringUtils.hasLength(dataKey) && dataKey.startsWith("[")){
			dataKey = dataKey.substring(3);
		}
		// deploying remote CSS
		if ("INETCLOUD-REQUESTED".equals(content) && StringUtils.hasLength(dataKey)){
			// load from Binary BO
			logger.debug("The CSS name is {} of module {}", plugin, module);
			// Only marker content with a non-empty key reads the stored file, and its bytes are
			// decoded as UTF-8.
			FileInfoModel fileInfo = load(site, dataKey);
			if (fileInfo != null){
				// fetch data to string
				ByteArrayOutputStream bos = null;
				try {
					bos = new ByteArrayOutputStream();
					binaryBO.getLast(fileInfo, bos);
					if (bos != null) {
						content = new String(bos.toByteArray(), Charset.forName("UTF-8"));
					}
				}finally {
					IOUtils.closeQuietly(bos);
				}
			}
			// If no stored file replaced the marker, an empty string is returned instead of the
			// marker text.
			if ("INETCLOUD-REQUESTED".equals(content)){
				content = "";
			}
			logger.debug("The CSS ID is {} with content : {}", dataKey,content);
		}
		// Returns the possibly trimmed key and the resolved content.
		return new String[] { dataKey, content };
	}

	@Override
	protected void remove(String prefix, String channel, String module, String fileName) {
		// Delegates unchanged to the parent handler.
		super.remove(prefix, channel, module, fileName);
	}
}
