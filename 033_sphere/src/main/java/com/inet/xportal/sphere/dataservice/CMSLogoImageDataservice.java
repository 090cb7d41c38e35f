/*
 * Serves the logo of a CMS package named by the "name" request parameter, falling back to a
 * bundled PNG when the package has no usable picture. The picture is tried first through the
 * inherited single-argument streamOutput helper, then as a binary record loaded through
 * CMSBinaryBO. Packages of type PLUGIN get a shared plugins image, sent as a file server signal
 * when one is configured. In every other case blank.png or plugins.png is copied from the
 * classpath into the action's upload directory and streamed as image/png. The page request routes
 * through FileDownloadAction, and the casts of the action below depend on that.
 */
package com.inet.xportal.sphere.dataservice;

import com.inet.xportal.module.web.plugin.dataservice.PluginSubfirmAbstraction;
import com.inet.xportal.nosql.web.model.FileInfoModel;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.sphere.bo.CMSBinaryBO;
import com.inet.xportal.sphere.bo.CMSPackageBO;
import com.inet.xportal.sphere.data.PackageType;
import com.inet.xportal.sphere.model.CMSPackage;
import com.inet.xportal.util.FileUtil;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.action.FileDownloadAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.FileServerSignal;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.ResourceUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.io.IOUtils;
import org.apache.shiro.util.StringUtils;

@Named("cmsdesignimagelogo")
@XPortalDataService(description = "CMS Design service")
@XPortalPageRequest(uri = "cmsdesign/image/logo", inherit = true, action = "com.inet.xportal.web.action.FileDownloadAction", result = "stream-cache")
public class CMSLogoImageDataservice extends PluginSubfirmAbstraction {

	@Inject
	private CMSPackageBO packageBO;
	@Inject
	private CMSBinaryBO binaryBO;

	@Override
	protected WebDataService service(SiteDataModel data, SubFirmProfile profile, AbstractBaseAction action, Map<String, Object> parameters) throws WebOSBOException {
		// A missing or empty "name" skips every lookup and leaves img at blank.png.
		String packge = XParamUtils.getString("name", parameters);
		String img = "blank.png";
		if (StringUtils.hasLength(packge)) {
			CMSPackage cmsp = packageBO.loadByName(packge);
			// A package whose picture id is empty skips both picture lookups and goes on to the
			// PLUGIN type check.
			if (cmsp != null && StringUtils.hasLength(cmsp.getPicture())) {
				Object strOutput = streamOutput(cmsp.getPicture());
				if (strOutput != null) {
					return new ObjectWebDataservice(strOutput);
				}
				// Reached only when the single-argument streamOutput returned null; the picture id
				// is then used as a binary key, and a null FileInfoModel falls through to the type
				// check.
				FileInfoModel fileInfoModel = binaryBO.load(cmsp.getPicture());
				if (fileInfoModel != null) {
					return new ObjectWebDataservice(streamOutput((FileDownloadAction) action, binaryBO, false, fileInfoModel));
				}
			}
			// The type is compared case-insensitively with the enum name, so "plugin" also
			// matches; a configured file server wins over the local static cache, and only when
			// neither applies is plugins.png served from disk.
			if (cmsp != null && PackageType.PLUGIN.name().equalsIgnoreCase(cmsp.getType())) {
				if (ConfigureLoader.INSTANCE.fileserver()) {
					return new ObjectWebDataservice(new FileServerSignal(FileUtil.pathBuilder(ConfigureLoader.INSTANCE.fileserverPath(), "images/plugins.png")));
				}
				if (WebContext.INSTANCE.cache().localStatic()) {
					return new ObjectWebDataservice(new FileServerSignal("/images/plugins.png"));
				}
				img = "plugins.png";
			}
		}
		// The fallback file sits in the upload directory under the same name as the classpath
		// resource, so an existing non-empty copy is reused and the resource is copied only when
		// the file is absent or empty.
		File defaultImage = new File(action.getUploadSaveDir(), img);
		if (!defaultImage.exists() || defaultImage.length() <= 0) {
			InputStream in = null;
			FileOutputStream out = null;
			try {
				in =ResourceUtil.getResourceAsInputStream(img);
				out = new FileOutputStream(defaultImage);
				IOUtils.copy(in, out);
			} catch (Throwable ex) {
				// ignored; the file is served as far as it was written
			} finally {
				IOUtils.closeQuietly(in);
				// Both streams are closed quietly here, including when either is still null
				// because opening failed.
				IOUtils.closeQuietly(out);
			}
		}
		// The content type is fixed to image/png because both fallback names are PNG files.
		return new ObjectWebDataservice(service((FileDownloadAction) action, "image/png", img, defaultImage));
	}

}
