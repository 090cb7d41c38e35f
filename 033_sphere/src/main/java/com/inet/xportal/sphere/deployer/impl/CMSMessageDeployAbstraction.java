/*
 * Turns message properties files stored with CMS packages into message keys. query collects
 * ".properties" binaries from one package loaded by defLang, or from all published packages of the
 * subclass's type, and keeps a file only if messageDeployed allows it. update takes the request
 * marker plus an object id, reads that binary as UTF-8 text, and hands the text to MessageKeyBO
 * for parsing. getModified resolves the module version and updates the shared cache version.
 */
package com.inet.xportal.sphere.deployer.impl;

import com.inet.xportal.nosql.web.bo.MessageKeyBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.FileInfoModel;
import com.inet.xportal.sphere.bo.CMSBinaryBO;
import com.inet.xportal.sphere.bo.CMSPackageBO;
import com.inet.xportal.sphere.data.PackageType;
import com.inet.xportal.sphere.data.StatusType;
import com.inet.xportal.sphere.model.CMSPackage;
import com.inet.xportal.sphere.utils.ZipModule;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.deployer.impl.MessageDeployHandler;
import com.inet.xportal.web.util.MessageUtil;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.servlet.ServletContext;

import org.apache.commons.io.IOUtils;
import org.apache.shiro.util.StringUtils;

public abstract class CMSMessageDeployAbstraction extends MessageDeployHandler {

	@Inject
	private CMSPackageBO packageBO;

	@Inject
	private CMSBinaryBO binaryBO;

	@Inject
	private MessageKeyBO msgkeyBO;

	protected abstract PackageType getType();

	protected boolean deployEnabled(String comapre) {
		return true;
	}

	@Override
	public FileInfoModel load(String module, String collections) {
		return binaryBO.load(collections);
	}

	/**
	 * In web-deploy mode a file passes only when no keys exist yet for its language and package
	 * name; outside that mode every file passes.
	 */
	private final boolean messageDeployed(CMSPackage plugin, FileInfoModel info) {

		return WebContext.INSTANCE.cache().isWebdeploy()
		        ? !msgkeyBO.exists(MessageUtil.getResourceLanguage(info.getFile()), plugin.getName()) : true;
	}

	public Map<String, String[]> query(ServletContext context, String module, String defLang, boolean deploy) {
		logger.debug("Query message of this plugin from database..");
		Map<String, String[]> maps = new HashMap<>();

		if (StringUtils.hasLength(defLang)) {
			CMSPackage plugin = packageBO.load(defLang);
			if (plugin != null) {
				// The search is by extension, and the endsWith check below filters the result
				// again.
				SearchDTO dto = binaryBO.queryByPlugin(plugin.getUuid(), ".properties");
				if (dto != null && dto.getTotal() > 0) {
					for (FileInfoModel item : (List<FileInfoModel>) dto.getItems()) {
						if (item.getFile().endsWith(".properties") && messageDeployed(plugin, item)) {
							ZipModule.mapBuilder(maps, plugin, item, ".properties");
						}
					}
				}
			}
		} else {
			SearchDTO dto = packageBO.query(getType(), StatusType.PUBLISHED);
			if (dto == null || dto.getTotal() <= 0) {
				return maps;
			}
			logger.debug("Add more from default resource module..");

			for (CMSPackage comapare : (List<CMSPackage>) dto.getItems()) {
				SearchDTO find = binaryBO.queryByPlugin(comapare.getUuid(), ".properties");
				if (find != null && find.getTotal() > 0) {
					for (FileInfoModel item : (List<FileInfoModel>) find.getItems()) {
						if (item.getFile().endsWith(".properties") && messageDeployed(comapare, item)) {
							ZipModule.mapBuilder(maps, comapare, item, ".properties");
						}
					}
				}
			}
		}
		return maps;
	}

	/**
	 * Uses the versions map, then the package created time, then the file-system modified time,
	 * and overwrites the cache version when it differs.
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

	protected String[] update(ServletContext context, String content, String site, String module, String resourceKey,
	        String defLang) {

		// Content starting with "[" has three characters stripped, so the object id used below
		// comes from the stripped value.
		if (StringUtils.hasLength(content) && content.startsWith("[")) {
			content = content.substring(3);
		}

		if ("INETCLOUD-REQUESTED".equals(defLang) && StringUtils.hasLength(content)) {
			logger.debug("The message name is : {}", resourceKey);

			// load ignores its first argument, so the site does not narrow the lookup.
			FileInfoModel info = load(site, content);// content is an obejct-id

			if (info != null) {
				ByteArrayOutputStream output = null;
				try {
					output = new ByteArrayOutputStream();
					binaryBO.getLast(info, output);
					if (output != null) {
						defLang = new String(output.toByteArray(), Charset.forName("UTF-8"));
					}
				} finally {
					IOUtils.closeQuietly(output);
				}
			}

			// If no binary was found, defLang still holds the marker and is cleared, so nothing is
			// parsed. For example, the marker with content "abc" and no stored file returns
			// {"abc", ""}.
			defLang = "INETCLOUD-REQUESTED".equals(defLang) ? "" : defLang;
		}
		// Without the marker, a non-empty defLang is itself parsed as message text.
		if (StringUtils.hasLength(defLang)) {
			defLang = MessageUtil.ascii2native(defLang);// -*- native2ascii
			// The language comes from the resource key's name, and the keys are stored under this
			// module.
			String type = MessageUtil.getResourceLanguage(resourceKey);
			msgkeyBO.messageParser(defLang, type, module, false);
		}

		return new String[] { content, defLang };
	}

}
