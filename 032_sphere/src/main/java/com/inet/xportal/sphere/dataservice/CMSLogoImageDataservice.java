/*
 * Serves the logo image of a CMS package, which is picked by the "name" parameter. The package's
 * stored picture is downloaded into a ".tmp" file in the upload directory and streamed through the
 * file-download action with its stored MIME type. If that fails, a bundled PNG is streamed as
 * "image/png" instead. The PNG is "plugins.png" for packages of type PLUGIN and "blank.png"
 * otherwise, and it is copied from the classpath into the upload directory once and reused after
 * that.
 */
package com.inet.xportal.sphere.dataservice;

import com.inet.xportal.nosql.web.bo.ResourceImageBO;
import com.inet.xportal.nosql.web.model.FileInfoModel;
import com.inet.xportal.sphere.bo.CMSPackageBO;
import com.inet.xportal.sphere.data.PackageType;
import com.inet.xportal.sphere.model.CMSPackage;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.action.FileDownloadAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.IdentityDTO;
import com.inet.xportal.web.dataservice.AbstractBinaryDataservice;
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
@XPortalPageRequest(uri = "cmsdesign/image/logo", action = "com.inet.xportal.web.action.FileDownloadAction", result = "stream-cache")
public class CMSLogoImageDataservice extends AbstractBinaryDataservice{

	@Inject 
	private CMSPackageBO packageBO;
	@Inject
	private ResourceImageBO binaryBO;
	@Override
	protected WebDataService service(AbstractBaseAction action, Map<String, Object> param) throws WebOSBOException {
		
		// The value is passed to loadByName, so the lookup is by package name. A missing or empty
		// value goes straight to "blank.png".
		String uuid = XParamUtils.getString("name", param);
		// This is the default fallback image. It is swapped for "plugins.png" below only when the
		// package exists, is of type PLUGIN, and has no servable picture.
		String blank="blank.png";
		if (StringUtils.hasLength(uuid)) {
			CMSPackage plugin=packageBO.loadByName(uuid);
			if (plugin != null && StringUtils.hasLength(plugin.getPicture())) {
				// The picture id plus ".tmp" names the target file in the upload directory, and
				// loadResByID writes the picture data into it.
				File cache=new File(action.getUploadSaveDir(),plugin.getPicture()+".tmp");
				FileInfoModel info=binaryBO.loadResByID(plugin.getPicture(),cache);
				// Serving the picture needs the metadata and a non-empty file on disk. A null info
				// or an empty file falls through to the fallback image.
				if (info != null && cache.exists() && cache.length() > 0) {
					// The cast relies on the page-request annotation routing this URI through
					// FileDownloadAction.
					FileDownloadAction fda=(FileDownloadAction)action;
					service(fda,cache,info.getMimetype());
					return new ObjectWebDataservice(new IdentityDTO("SUCCESS"));
				}
			}
			// Reached when the package has no picture or its picture could not be loaded. The type
			// check ignores case.
			if (plugin!=null && PackageType.PLUGIN.name().equalsIgnoreCase(plugin.getType())) {
				blank="plugins.png";
			}
		}
		// The fallback file is shared across requests. It is rebuilt from the classpath only when
		// it is missing or zero bytes long.
		File cache=new File(action.getUploadSaveDir(),blank);
		if (!cache.exists() || cache.length()<=0) {
			InputStream in=null;
			FileOutputStream out=null;
			try {
				in = ResourceUtil.getResourceAsInputStream(blank);
				out=new FileOutputStream(cache);
				IOUtils.copy(in, out);
			} catch (Throwable e) {
			} finally{
				// closeQuietly also accepts null, which covers a failed resource lookup or a
				// failed file open.
				IOUtils.closeQuietly(in);
				IOUtils.closeQuietly(out);
			}
		}
		FileDownloadAction fda=(FileDownloadAction)action;
		service(fda, cache,"image/png");
		return new ObjectWebDataservice(new IdentityDTO("SUCCESS"));
	}



}
