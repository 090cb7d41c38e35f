/*
 * Serves a firm's logo for a download action. A non-empty picture is handled in one of two ways. A
 * stored file id is served as a media object or streamed. A configured image path is served
 * through the file server or streamed from the site resources. Anything else yields an empty
 * stream signal. With no picture, a default image based on the application's logo is served from
 * the file server, a local static path or the classpath.
 */
package com.inet.xportal.module.web.plugin;

import com.inet.xportal.module.web.bo.CloudMngmFileBO;
import com.inet.xportal.module.web.util.FirmServiceUtil;
import com.inet.xportal.nosql.web.data.FirmProfileDTO;
import com.inet.xportal.nosql.web.model.FileInfoModel;
import com.inet.xportal.util.FileUtil;
import com.inet.xportal.web.action.FileDownloadAction;
import com.inet.xportal.web.cache.factory.OverrideBase;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.FileServerSignal;
import com.inet.xportal.web.data.FileStreamSignal;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.deployer.impl.FileDeployAbstraction;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.IStreamRead;
import com.inet.xportal.web.util.MimeTypeUtil;
import com.inet.xportal.web.util.ResourceUtil;
import com.inet.xportal.xdb.util.CommonUtil;

import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FirmLogoService extends OverrideBase {
	
	public static final String FIRM_LOGO = "firm-logo";
	
	
	protected static final Logger logger = LoggerFactory.getLogger(FirmLogoService.class);

	public FirmLogoService() {
		super(FIRM_LOGO);
	}
	
	/**
	 * Returns {path, MIME type}. The path is the application's logo, with a MIME type taken from
	 * the file name, or "image/gif" when none is found. If there is no logo, the bundled
	 * images/deflogo.gif is used.
	 */
	protected final String[] defaultImage(FileDownloadAction action) {
		final String icon = FirmServiceUtil.appLogo(action.getApplication());
		if (StringUtils.hasLength(icon)) {
			final String mimeType = MimeTypeUtil.getMimeTypeByFile(icon);
			return new String[] {icon, StringUtils.hasLength(mimeType) ? mimeType : "image/gif"};
		}
		return new String[] {"images/deflogo.gif", "image/gif"};
	}
	

	/**
	 * Firm logo file view.
	 * @param action
	 * @param firm 
	 * @param picture
	 * @return the instance of file signal
	 * @throws WebOSBOException
	 */
	public final Object firmLogoView(final FileDownloadAction action, FirmProfileDTO firm, final String picture) throws WebOSBOException {
		if (StringUtils.hasLength(picture)) {
			logger.debug("firmLogoView : {}", picture);
			final CloudMngmFileBO binaryBO = WebContext.INSTANCE.cache().getBean(CloudMngmFileBO.class);
			// Pictures that parse as an ObjectId are stored files; an id that loads nothing falls
			// through to the empty stream signal.
			if (CommonUtil.isObjectId(picture)) {
				final FileInfoModel fileDTO = binaryBO.load(picture);
				if (fileDTO != null) {
					// A media object built by the business object is preferred. Otherwise the
					// file's latest content is written through a stream callback, using the stored
					// MIME type and file name.
					final Object media = binaryBO.mediaBuilder(fileDTO);
					if (media != null) {
						return media;
					}
					return action.service(true, fileDTO.getMimetype(), fileDTO.getFile(), new IStreamRead() {

						@Override
						public void read(final OutputStream out) {
							binaryBO.getLast(fileDTO, out);
						}

					});
				}
			} else if (ConfigureLoader.INSTANCE.isMatchedImages(picture)) {
				if (ConfigureLoader.INSTANCE.fileserver()) {
					return new FileServerSignal(FileUtil.pathBuilder(ConfigureLoader.INSTANCE.fileserverPath(), picture));
				} else {
					return action.service(true, MimeTypeUtil.getMimeTypeByFile(picture), picture, new IStreamRead() {

						@Override
						public void read(final OutputStream out) {
							ConfigureLoader.INSTANCE.getFsHandler().getFile((FileDeployAbstraction) ConfigureLoader.INSTANCE.ini().getSiteHandler().getResourceHandler(), picture, out);
						}

					});
				}
			}
			return new FileStreamSignal();
		} else {
			final String[] image = defaultImage(action);
			logger.debug("defaultLogo {}", image[0]);
			if (ConfigureLoader.INSTANCE.fileserver()) {
				// A default image already under the file-server path is used as is; any other path
				// is joined to that path, so the prefix is not added twice.
				if (!image[0].startsWith(ConfigureLoader.INSTANCE.fileserverPath())) {
					return new FileServerSignal(FileUtil.pathBuilder(ConfigureLoader.INSTANCE.fileserverPath(), image[0]));
				} else {
					return new FileServerSignal(image[0]);
				}
			}else if (ConfigureLoader.INSTANCE.localStatic()) {
				// In local static mode the image is addressed from the site root.
				return new FileServerSignal(FileUtil.pathBuilder("/", image[0]));
			} else {
				InputStream in = null;
				try {
					in = ResourceUtil.getResourceAsInputStream(image[0]);
					return action.service(true, image[1], image[0], ResourceUtil.getResourceAsInputStream(image[0]));
				} catch (final Throwable ex) {
					// A failed classpath read is logged and answered with an empty stream signal.
					logger.warn("Default logo {} read fail.", image[0], ex);
				} finally {
					IOUtils.closeQuietly(in);
				}
				return new FileStreamSignal();
			}
		}
		
	}

}
