/*
 * Lists, versions and resolves CMS widget plugins for the widget deployer, drawing on published
 * packages and their plugins in the database. query builds a map from plugin UUID to package name,
 * resource name and the "INETCLOUD-REQUESTED" marker. update later swaps that marker for the
 * stored plugin content. Modification times come from the plugin, the package or the file system,
 * and they are pushed into the web cache version. Subclasses choose which package type is listed
 * by implementing getType.
 */
package com.inet.xportal.sphere.deployer.impl;

import com.inet.xportal.nosql.web.bo.PageWidgetBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.sphere.bo.CMSPackageBO;
import com.inet.xportal.sphere.bo.CMSPluginBO;
import com.inet.xportal.sphere.data.PackageType;
import com.inet.xportal.sphere.data.StatusType;
import com.inet.xportal.sphere.model.CMSPackage;
import com.inet.xportal.sphere.model.CMSPlugin;
import com.inet.xportal.sphere.utils.ZipModule;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.ModuleResDTO;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.deployer.impl.DefaultWidgetDeployHandler;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.servlet.ServletContext;

import org.apache.shiro.util.StringUtils;

public abstract class CMSWidgetDeployAbstraction extends DefaultWidgetDeployHandler {

	@Inject
	private CMSPackageBO packageBO;
	@Inject
	private CMSPluginBO pluginBO;
	@Inject
	private PageWidgetBO relBO;

	/**
	 * Package type used by query to pick which published packages to scan when no group id is
	 * given.
	 */
	protected abstract com.inet.xportal.sphere.data.PackageType getType();

	/**
	 * Page names that use this widget handle, looked up through the page-widget relation store.
	 */
	protected List<String> relationship(String handleName) {
		return this.relBO.pages(handleName);
	}

	/**
	 * Storage-engine mode always allows deployment. Otherwise the package must be non-null, and
	 * the file-system handler must report it deployed for this handle under the package's created
	 * time, so a re-uploaded package with a new time counts as not deployed.
	 */
	protected boolean deployEnabled(CMSPackage pak) {
		if(this.storageEngine()){
			return true;
		}
		return pak != null && ConfigureLoader.INSTANCE.getFsHandler().resourceDeployed(this.getHandleName(), pak.getName(), "",
				pak.getCreatedTime());
	}

	/**
	 * Resolution order: the versions map first, then the stored package's created time, then the
	 * file-system time of the module resource. A handle found nowhere falls through to the file
	 * system.
	 */
	public final long getModified(String handleName) {
		long modified = 0L;
		if (!this.versions.containsKey(handleName)) {
			CMSPackage pak = packageBO.loadByName(handleName);
			if (pak != null) {
				modified = pak.getCreatedTime();
			} else {
				ModuleResDTO resource = this.getModuleResource(handleName);
				modified = ConfigureLoader.INSTANCE.getFsHandler().getModified(resource);
			}
		} else {
			modified = this.versions.get(handleName);
		}
		// Keeps the shared cache version equal to the last time resolved, so each call may move
		// the global version to this handle's time.
		if (WebContext.INSTANCE.cache().getVersion() != modified) {
			WebContext.INSTANCE.cache().setVersion(modified);
		}
		return modified;
	}

	/**
	 * A widget id that loads a plugin gives that plugin's own time; otherwise the package-level
	 * time for handleName is used.
	 */
	public long getModified(String configId, String handleName, String widgetId) {
		CMSPlugin plugin = this.pluginBO.load(widgetId);
		if (plugin != null) {
			return plugin.getModified();
		}
		return getModified(handleName);
	}

	public boolean remoteCache() {
		return ConfigureLoader.INSTANCE.remoteTheme();
	}

	public Map<String, String[]> query(ServletContext context, String configId, String groupId, boolean onlyDeploy) {
		logger.debug("Query plugin from database..");
		Map<String, String[]> result = new HashMap<String, String[]>();
		// With a group id only that one package is read; without one, every published package of
		// getType() is scanned.
		if (StringUtils.hasLength(groupId)) {
			CMSPackage pak = packageBO.load(groupId);
			// When onlyDeploy is false, packages are listed even if deployEnabled would reject
			// them.
			if (pak != null && (!onlyDeploy || this.deployEnabled(pak))) {
				SearchDTO dto = this.pluginBO.queryByPlugin(pak.getName(), this.getHandleName());
				if (dto != null && dto.getTotal() > 0) {
					List<CMSPlugin> packs = dto.getItems();
					Iterator<CMSPlugin> iter = packs.iterator();
					while (iter.hasNext()) {
						CMSPlugin plugin = iter.next();
						// Keys are plugin UUIDs, so a plugin met twice keeps only its last entry;
						// the marker in slot three tells update to fetch content from the
						// database.
						result.put(plugin.getUuid(),
								new String[] { pak.getName(),
										ZipModule.getResourceName(pak.getName(), plugin.getName()),
										"INETCLOUD-REQUESTED" });
					}
				}
			}
		} else {
			SearchDTO dto = packageBO.query(this.getType(), StatusType.PUBLISHED);
			if (dto != null && dto.getTotal() > 0) {
				logger.debug("Add more from default resource module..");
				List<CMSPackage> packList = dto.getItems();
				Iterator<CMSPackage> iter = packList.iterator();
				while (iter.hasNext()) {
					CMSPackage pak = iter.next();
					if (onlyDeploy && !this.deployEnabled(pak)) {
						continue;
					}
					// Reassigning dto here does not disturb the outer loop, which walks packList
					// taken before.
					dto = this.pluginBO.queryByPlugin(pak.getName(), this.getHandleName());
					if (dto != null && dto.getTotal() > 0) {
						List<CMSPlugin> packs = dto.getItems();
						Iterator<CMSPlugin> siter = packs.iterator();
						while (siter.hasNext()) {
							CMSPlugin plugin = siter.next();
							result.put(plugin.getUuid(),
									new String[] { pak.getName(),
											ZipModule.getResourceName(pak.getName(), plugin.getName()),
											"INETCLOUD-REQUESTED" });
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * Returns {id, resource}, where id is configId with its first three characters dropped when it
	 * starts with "["; for example "[a]123" becomes "123".
	 */
	protected String[] update(ServletContext context, String configId, String handleName, String widgetId,
			String path, String resource) {
		String id = configId;
		if (StringUtils.hasLength(configId) && configId.startsWith("[")) {
			id = configId.substring(3);
		}
		// The marker set in query is swapped for the plugin's stored content; if no plugin loads
		// for id, the marker is returned unchanged.
		if ("INETCLOUD-REQUESTED".equals(resource) && StringUtils.hasLength(id)) {
			CMSPlugin plugin = this.pluginBO.load(id);
			if (plugin != null) {
				resource = plugin.getContent();
			}
		}
		return new String[] { id, resource };
	}

	@Override
	protected void remove(String configId, String handleName, String widgetId, String path) {
		// Page relations for the handle are removed before the inherited removal runs.
		this.relBO.removeByWidget(handleName);
		super.remove(configId, handleName, widgetId, path);
	}
}
