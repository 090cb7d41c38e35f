/*
 * Supplies the two hooks of the theme import base class for importing an application's tree UI
 * package from an upload. themeMeta builds the package record from the request model and the
 * target application, and themeFile picks the uploaded archive to import. Each hook rejects the
 * request with a violation and a WebOSBOException when its input is missing.
 */
package com.inet.xportal.sphere.admservice;

import com.inet.xportal.sphere.bo.CMSApplicationBO;
import com.inet.xportal.sphere.data.PackageType;
import com.inet.xportal.sphere.dsgnservice.CMSThemeImportAbstraction;
import com.inet.xportal.sphere.model.CMSApplication;
import com.inet.xportal.sphere.model.CMSPackage;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.action.FileUploadAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.util.MimeTypeUtil;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.io.File;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.bson.types.ObjectId;

@Named("cmsapplicationtreenav")
@XPortalDataService(roles = "$firm_admin", description = "CMS Application service")
@XPortalPageRequest(uri = "cms/application/treenav", transaction = true, action = "com.inet.xportal.web.action.FileUploadAction", result = "json-xstream")
public class CMSApplicationTreeUIDataservice extends CMSThemeImportAbstraction {

	@Inject
	private CMSApplicationBO appBO;

	@Override
	protected CMSPackage themeMeta(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
		// The package starts from the request model, then type, creator and the fields copied
		// below override whatever the request supplied for them.
		CMSPackage cmsp = action.getModel(CMSPackage.class);
		cmsp.setType(PackageType.APPLICATION.name());
		cmsp.setCreator(SecurityUtil.getPrincipal());
		// the application is given either by its id or by its name
		String element = XParamUtils.getString("application", params, cmsp.getPublisher());
		logger.debug("Load {} as UUID : {}", element, element != null && ObjectId.isValid(element));
		// ObjectId.isValid decides the lookup: a 24-character hex string is loaded as a record id
		// and anything else as an application name. A null element skips both lookups.
		CMSApplication application = element == null ? null : (ObjectId.isValid(element) ? appBO.load(element) : appBO.loadByName(element));
		if (application == null) {
			logger.error("The application ID/Name is required.");
			action.getViolation().add(new ViolationDTO("APPLICATION", "APPLICATION", 1, "APPLICATION_MISSED"));
			throw new WebOSBOException("Bad request!");
		}
		// Publisher is set to the application UUID even when the request named the application, so
		// the package refers to the record id.
		cmsp.setPublisher(application.getUuid());
		cmsp.setBrief(application.getBrief());
		cmsp.setStatus(application.getStatus());
		cmsp.setName(application.getApplication());
		cmsp.setTreenav(application.getTreenav());
		return cmsp;
	}

	@Override
	protected File themeFile(CMSPackage cmsp, AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
		FileUploadAction uploadAction = (FileUploadAction) action;
		if (CollectionUtils.isEmpty(uploadAction.getFileUpload())) {
			logger.error("The import file is required.");
			action.getViolation().add(new ViolationDTO("PACKAGE_FILE", "PACKAGE_FILE", 1, "PACKAGE_FILE_MISSED"));
			throw new WebOSBOException("Bad request!");
		}

		logger.debug("Upload files {}", uploadAction.getFileUpload().size());
		for (int i = 0; i < uploadAction.getFileUpload().size(); i++) {
			File file = uploadAction.getFileUpload().get(i);
			// Null, missing and zero-length uploads are skipped rather than rejected, so one empty
			// slot does not fail a multi-file request.
			if (file != null && file.exists() && file.length() > 0) {
				String type = uploadAction.getFileType(i);
				String name = uploadAction.getFileName(i);
				// When the reported content type lacks "zip", a non-empty type guessed from the
				// file name replaces it. For example, theme.zip reported as
				// application/octet-stream is accepted if its name maps to a zip type.
				if (!type.contains("zip")) {
					String mime = MimeTypeUtil.getMimeTypeByFile(name);
					type = StringUtils.hasLength(mime) ? mime : type;
				}
				logger.debug("Import file {} with type {}", name, type);
				// The first upload whose type contains "zip" is returned, and any later files are
				// ignored.
				if (type.contains("zip")) {
					return file;
				}
			}
		}

		// Reached when files exist but none qualifies as a zip. This case reports
		// APPLICATION_MISSED, not PACKAGE_FILE_MISSED.
		logger.error("The import file is required.");
		action.getViolation().add(new ViolationDTO("APPLICATION", "APPLICATION", 1, "APPLICATION_MISSED"));
		throw new WebOSBOException("Bad request!");
	}

}
