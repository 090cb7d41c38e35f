/*
 * Entry point for firm-scoped OLAP data services. service() starts an application list with the
 * application from the cache. olapSource then adds the firm's configured application patterns to
 * that same list and maps the whole list to datasource names. Organization id, datasources and the
 * enlarged application list then go to the subclass. imageUpload is a shared helper that stores an
 * image for an OlapBase, taken either from an uploaded file or from a base64 parameter.
 */
package com.inet.xportal.thesis.biolap.query;

import com.inet.xportal.module.web.plugin.dataservice.PluginSubfirmAbstraction;
import com.inet.xportal.module.web.util.FirmServiceUtil;
import com.inet.xportal.nosql.web.bo.AbstractBaseFileBO;
import com.inet.xportal.nosql.web.model.FileInfoModel;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.thesis.biolap.data.OlapBase;
import com.inet.xportal.thesis.bo.IngestionSpecBO;
import com.inet.xportal.thesis.bo.OlapImageBO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.action.FileUploadAction;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.ApplicationDTO;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.MimeTypeUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.apache.shiro.codec.Base64;
import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

public abstract class AnalyticsBase extends PluginSubfirmAbstraction {

	@Inject
	protected IngestionSpecBO specBO;

	/**
	 * bo must also be an AbstractBaseFileBO, because the file-upload branch casts it. Returns true
	 * only when an image was stored and its GridFS id set on base.
	 */
	protected final boolean imageUpload(@SuppressWarnings("rawtypes") OlapImageBO bo, String folder, OlapBase base,
			FileUploadAction action, Map<String, Object> param) throws WebOSBOException {
		// An uploaded file takes priority. The base64 parameter is read only when there is no
		// upload or the first entry is null.
		if (!CollectionUtils.isEmpty(action.getFileUpload())) {
			File upload = action.getFileUpload().get(0);
			if (upload != null) {
				FileInfoModel img = ((AbstractBaseFileBO) bo).getFileModel(upload,
						action.getFileType(0), folder + ".png");
				img.setFolder(folder);
				((AbstractBaseFileBO) bo).add(upload, img);
				base.setImagePath(img.getGridfsUUID());
				return true;
			}
		}
		String b64 = XParamUtils.getString("imageBase64", param);
		if (StringUtils.hasLength(b64)) {
			// accepts both a data URI ("data:...;base64,<data>") and plain base64
			String[] base64 = b64.split(",");
			byte[] file = (base64.length > 1) ? Base64.decode(base64[1].getBytes()) : Base64.decode(base64[0].getBytes());
			if (file != null && file.length > 0) {
				try (InputStream in = new ByteArrayInputStream(file)) {
					FileInfoModel img = bo.getFileModel(file.length, MimeTypeUtil.getMimeTypeByExtention("png"),
							folder + ".png");
					img.setFolder(folder);
					bo.add(in, file.length, img);
					base.setImagePath(img.getGridfsUUID());
					return true;
				} catch (Exception e) {
					// A storage failure is logged and the method returns false instead of
					// propagating.
					logger.warn("Stream upload fail.", e);
				}
			}
		}
		return false;
	}

	/**
	 * Changes the caller's applications list by appending each firm application pattern not
	 * already in it, so later steps see the combined list. When the firm has no applications, no
	 * datasource lookup runs and an empty list comes back.
	 */
	protected List<String> olapSource(SiteDataModel data, SubFirmProfile firm, List<String> applications) {
		List<String> source = new ArrayList<>();
		String firmPrefix = FirmServiceUtil.getFirmPrefix(data, firm);
		final List<ApplicationDTO> appList = ConfigureLoader.INSTANCE.serviceContext()
				.application(FirmServiceUtil.getFirmPrefix(data, firm), "");
		logger.debug("olapSource of {} firm application : {}", firmPrefix, appList);
		if (!CollectionUtils.isEmpty(appList)) {
			for (ApplicationDTO app : appList) {
				logger.debug("Application matched : {}", app.getPattern());
				if (!applications.contains(app.getPattern())) {
					applications.add(app.getPattern());
				}
			}
			// Fills source with the datasources for every application gathered so far, including
			// the one seeded by the caller.
			specBO.datasource(applications, source);
			logger.debug("Spect of resource from application {} found {}", applications, source);
		}
		return source;
	}

	protected abstract WebDataService service(String organId, List<String> datasources, List<String> applications,
			AbstractBaseAction action, Map<String, Object> param) throws WebOSBOException;

	protected final WebDataService service(SiteDataModel data, SubFirmProfile firm, AbstractBaseAction action,
			Map<String, Object> param) throws WebOSBOException {
		// The application from the cache goes first, and olapSource then adds the firm's patterns,
		// skipping duplicates.
		List<String> application = new ArrayList<>();
		application.add(WebContext.INSTANCE.cache().getApplication());
		List<String> datasources = olapSource(data, firm, application);
		return service(FirmServiceUtil.getOrganId(data, firm), datasources, application, action, param);
	}

}
