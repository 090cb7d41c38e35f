/*
 * Packages an item as a zip and uploads it to the marketplace. service loads the item, requires a
 * non-empty name and type from the subclass, and lets contentBuilder write entries into a new zip
 * in the action's upload directory. It then adds owner, publisher and author fields to
 * serviceInput and calls MarketplaceFactory.upload with the zip, passing the response to biz. The
 * zip helpers let contentBuilder add classpath resources, files, strings or bytes, and each helper
 * skips empty content.
 */
package com.inet.xportal.nosql.web.marketplace;

import com.inet.xportal.module.web.plugin.dataservice.PluginSubfirmAbstraction;
import com.inet.xportal.module.web.util.FirmServiceUtil;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.cache.ProxyServiceManager;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.ResourceUtil;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.StringUUID;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;
import org.apache.shiro.util.StringUtils;

public abstract class MarketplaceUploadAbstraction<T> extends PluginSubfirmAbstraction {
	protected abstract T loadObject(SiteDataModel site, SubFirmProfile firm, AbstractBaseAction action,
			Map<String, Object> serviceInput) throws WebOSBOException;

	protected abstract String getType(SiteDataModel site, SubFirmProfile firm, T object, AbstractBaseAction action,
			Map<String, Object> serviceInput);

	protected abstract String applicationName(SiteDataModel site, SubFirmProfile firm, T object,
			AbstractBaseAction action, Map<String, Object> serviceInput);

	/**
	 * An empty path or a resource that cannot be opened adds nothing. The stream is closed either
	 * way.
	 */
	protected final void zipResource(ZipOutputStream zipOutputStream, String fileName, String resourcePath)
			throws IOException {
		if (StringUtils.hasLength(resourcePath)) {
			InputStream in = null;
			try {
				in = ResourceUtil.getResourceAsInputStream(resourcePath);
				if (in != null) {
					zipBuilder(zipOutputStream, fileName, IOUtils.toByteArray(in));
				}
			} finally {
				IOUtils.closeQuietly(in);
			}
		}
	}

	/**
	 * Adds the file's whole content as one entry, but only if the file exists and is non-empty; a
	 * null or missing file is skipped silently.
	 */
	protected final void zipFile(ZipOutputStream zipOutputStream, String fileName, File resource) throws IOException {
		if (resource != null && resource.exists() && resource.length() > 0) {
			InputStream in = null;
			try {
				in = new FileInputStream(resource);
				if (in != null) {
					zipBuilder(zipOutputStream, fileName, IOUtils.toByteArray(in));
				}
			} finally {
				IOUtils.closeQuietly(in);
			}
		}
	}

	/**
	 * Encodes the text with the platform default charset via getBytes. Null or empty text adds no
	 * entry.
	 */
	protected final void zipBuilder(ZipOutputStream zipOutputStream, String fileName, String fileContent)
			throws IOException {
		if (StringUtils.hasLength(fileContent)) {
			zipBuilder(zipOutputStream, fileName, fileContent.getBytes());
		}
	}

	/**
	 * Every helper ends here, and each call writes one complete entry. Because of that, using the
	 * same entry name twice in one zip makes putNextEntry throw.
	 */
	protected final void zipBuilder(ZipOutputStream zipOutputStream, String fileName, byte[] fileContent)
			throws IOException {
		if (fileContent != null && fileContent.length > 0) {
			zipOutputStream.putNextEntry(new JarEntry(fileName));
			zipOutputStream.write(fileContent);
			zipOutputStream.closeEntry();
		}
	}

	protected abstract void contentBuilder(T object, SiteDataModel site, SubFirmProfile firm, String applicationName, ZipOutputStream zipOutputStream,
			AbstractBaseAction action, Map<String, Object> serviceInput) throws WebOSBOException;

	protected final WebDataService service(SiteDataModel site, SubFirmProfile firm, AbstractBaseAction action,
			Map<String, Object> serviceInput) throws WebOSBOException {
		try {
			// The factory is looked up before any subclass hook runs, so a lookup failure is
			// reported as PROXY_FAIL without the item being loaded.
			MarketplaceFactory factory = ProxyServiceManager.INSTANCE
					.service(MarketplaceFactory.class);
			T object = loadObject(site, firm, action, serviceInput);
			if (object == null) {
				logger.error("Object is required.");
				action.getViolation().add(new ViolationDTO("ITEM_DATA", "ITEM_DATA", 1, "ITEM_NOT_FOUND"));
				throw new WebOSBOException("Bad request!");
			}
			String applicationName = applicationName(site, firm, object, action, serviceInput);
			if (!StringUtils.hasLength(applicationName)) {
				logger.error("Application name is required.");
				action.getViolation()
						.add(new ViolationDTO("APPLICATION_NAME", "APPLICATION_NAME", 1, "APPLICATION_NAME_MISSED"));
				throw new WebOSBOException("Bad request!");
			}
			String applicationType = getType(site, firm, object, action, serviceInput);
			if (!StringUtils.hasLength(applicationType)) {
				logger.error("Application type is required.");
				action.getViolation()
						.add(new ViolationDTO("APPLICATION_TYPE", "APPLICATION_TYPE", 1, "APPLICATION_TYPE_MISSED"));
				throw new WebOSBOException("Bad request!");
			}

			FileOutputStream fos = null;
			ZipOutputStream zos = null;
			// A unique token names the zip, so separate uploads to the same directory get separate
			// files.
			File zipFile = new File(action.getUploadSaveDir(), StringUUID.uniqueToken() + ".zip");
			try {
				fos = new FileOutputStream(zipFile);
				zos = new ZipOutputStream(fos);
				contentBuilder(object, site, firm, applicationName, zos, action, serviceInput);
			} catch (Throwable e) {
				logger.error("Zip content builder fail.", e);
				action.getViolation()
						.add(new ViolationDTO("APPLICATION_ZIP", "APPLICATION_ZIP", 1, "APPLICATION_ZIP_FAIL"));
				throw new WebOSBOException("Bad request!");
			} finally {
				// The zip stream is closed before the file stream so that it can finish the
				// archive into the still-open file. Close errors are swallowed here.
				IOUtils.closeQuietly(zos);
				IOUtils.closeQuietly(fos);
			}
			// A zip that is missing or has zero length counts as a build failure, even when
			// contentBuilder returned normally.
			if (!zipFile.exists() || zipFile.length() <= 0) {
				logger.error("Zip content builder fail.");
				action.getViolation()
						.add(new ViolationDTO("APPLICATION_ZIP", "APPLICATION_ZIP", 1, "APPLICATION_ZIP_FAIL"));
				throw new WebOSBOException("Bad request!");
			}
			try {
				// These keys are written into the caller's own serviceInput map, replacing any
				// existing values. That same map is then sent to upload as the author data and
				// passed to biz.
				serviceInput.put("ownerID", FirmServiceUtil.getOrganId(site, firm));
				serviceInput.put("publisher", FirmServiceUtil.getOrganName(site, firm));
				serviceInput.put("authorCode", SecurityUtil.getPrincipal());
				serviceInput.put("authorName", SecurityUtil.getAlias());
				serviceInput.put("name", applicationName);
				serviceInput.put("type", applicationType);

				// The WebDataService that biz returns is wrapped again in ObjectWebDataservice.
				return new ObjectWebDataservice(biz(site, firm, object, factory.upload(zipFile, applicationName,
						applicationType, serviceInput), action, serviceInput));
			} finally {
				// Deletes the zip whether upload and biz succeed or throw.
				if (zipFile.exists()) {
					zipFile.delete();
				}
			}
		} catch (WebOSBOException e) {
			throw e;
		} catch (Throwable e) {
			logger.error("Proxy load fail.", e);
			action.getViolation().add(new ViolationDTO("PROXY", "PROXY", 1, "PROXY_FAIL"));
			throw new WebOSBOException("Bad request!");
		}
	}

	/**
	 * By default the upload response is ignored and the loaded item is returned; override this
	 * method to use responseData.
	 */
	protected WebDataService biz(SiteDataModel site, SubFirmProfile firm, T object, Object responseData,
			AbstractBaseAction action, Map<String, Object> serviceInput) throws WebOSBOException {
		return new ObjectWebDataservice(object);
	}
}
