/*
 * Loads the message properties files stored with CMS plugin packages into the message key store.
 * query lists each package's ".properties" files keyed by file uuid, for one package or for every
 * published plugin package, with a requested marker as status. update strips an optional "[0]" or
 * "[1]" prefix and replaces the marker with the file's latest content read as UTF-8. It then
 * converts escapes with ascii2native, takes language and group from the file name and passes all
 * three to msgkeyBO.messageParser. contentBuilder installs, for each configured language, the
 * resource that msgkeyBO builds.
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
import com.inet.xportal.web.cache.SiteManager;
import com.inet.xportal.web.data.SiteDTO;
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

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Deploys the message properties files of CMS plugin packages.
 */
public class CMSPluginMessageDeployHandler extends MessageDeployHandler {

	private static final Logger logger = LoggerFactory.getLogger(CMSPluginMessageDeployHandler.class);

	@Inject
	private CMSPackageBO packageBO;
	
	@Inject
	private CMSBinaryBO binaryBO;
	
	@Inject
	private MessageKeyBO msgkeyBO;

	/**
	 * Calls resourceInstall once per language in the configured language list; an empty list
	 * installs nothing.
	 */
	@Override
	protected void contentBuilder(String site, String group)
	{
		List<String> list = ConfigureLoader.INSTANCE.ini().getLanguage();
		for (String l : list) {
			resourceInstall(site, group, msgkeyBO.resourceBuilder(l), l);
		}

	}

	@Override
	public Map<String, String[]> query(ServletContext context, String site, String pluginId, boolean update)
	{
		logger.debug("Query message of this plugin from database..");
		SiteDTO siteDTO = SiteManager.INSTANCE.cache().getItem(site);
		// An unknown site returns null, not an empty map.
		if (siteDTO == null) {
			return null;
		}
		Map<String, String[]> map = new HashMap<String, String[]>();
		if (StringUtils.hasLength(pluginId)) {
			CMSPackage pkg = packageBO.load(pluginId);
			if (pkg != null) {
				// The category lookup is followed by a suffix check, so only names ending in
				// ".properties" get an entry.
				SearchDTO searchDTO = binaryBO.queryByPlugin(pkg.getUuid(), ".properties");
				if (searchDTO != null && searchDTO.getTotal() > 0) {
					for (FileInfoModel fileInfoModel : (List<FileInfoModel>) (List) searchDTO.getItems()) {
						if (fileInfoModel.getFile().endsWith(".properties")) {
							// The resource name is built from the file name with its ".properties"
							// suffix removed.
							map.put(fileInfoModel.getUuid(), new String[] { pkg.getName(), getResourceName(pkg.getName(), fileInfoModel.getFile()), "INETCLOUD-REQUESTED" });
						}
					}
				}
			}
		} else {
			SearchDTO searchDTO = packageBO.query(PackageType.PLUGIN, StatusType.PUBLISHED);
			if (searchDTO != null && searchDTO.getTotal() > 0) {
				logger.debug("Add more from default resource module..");
				for (CMSPackage cmsPkg : (List<CMSPackage>) (List) searchDTO.getItems()) {
					// Without an id, every published plugin package contributes its properties
					// files to the same map.
					SearchDTO javaSearchDTO = binaryBO.queryByPlugin(cmsPkg.getUuid(), ".properties");
					if (javaSearchDTO != null && javaSearchDTO.getTotal() > 0) {
						for (FileInfoModel fileInfoModel : (List<FileInfoModel>) (List) javaSearchDTO.getItems()) {
							if (fileInfoModel.getFile().endsWith(".properties")) {
								map.put(fileInfoModel.getUuid(), new String[] { cmsPkg.getName(), getResourceName(cmsPkg.getName(), fileInfoModel.getFile()), "INETCLOUD-REQUESTED" });
							}
						}
					}
				}
			}
		}
		return map;
	}

	@Override
	protected String[] update(ServletContext context, String resourceName, String site, String language, String fileName, String status)
	{
		String uuid = resourceName;
		// Strips the three-character prefix, so "[1]m42" becomes "m42".
		if (StringUtils.hasLength(uuid) && (uuid.startsWith("[0]") || uuid.startsWith("[1]"))) {
			uuid = uuid.substring(3);
		}
		if ("INETCLOUD-REQUESTED".equals(status) && StringUtils.hasLength(uuid)) {
			// load content first.
			logger.debug("The message name is : {}", fileName);
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			// The latest stored bytes go into an in-memory buffer; status is replaced by their
			// text only when a model is returned.
			FileInfoModel model = binaryBO.getLast(uuid, output);
			if (model != null) {
				status = new String(output.toByteArray(), Charset.forName("UTF-8"));
			}
		}
		// From here status holds the message text, which is converted and parsed whether or not it
		// was loaded above.
		status = MessageUtil.ascii2native(status);
		// Language and group are both derived from the file name, so the name decides where the
		// keys are stored.
		String lng = MessageUtil.getResourceLanguage(fileName);
		String group = MessageUtil.getResourceGroup(fileName);
		msgkeyBO.messageParser(status, lng, group, false);
		if (StringUtils.hasLength(uuid)) {
			// Returns the stripped id with the converted text, on both branches.
			return new String[] { uuid, status };
		} else {
			return new String[] { uuid, status };
		}
	}
	
	/**
	 * Precondition: fileName ends with ".properties", which both query branches check;
	 * "app_en.properties" becomes "app_en" before the package name is combined in.
	 */
	private String getResourceName(String pkgName, String fileName)
	{
		return ZipModule.getResourceName(pkgName, fileName.substring(0, fileName.length() - ".properties".length()));
	}
}
