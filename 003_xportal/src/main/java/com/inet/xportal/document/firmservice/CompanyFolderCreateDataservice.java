/*
 * Creates a company folder from the request model. The current principal and alias are stamped as
 * creator, and owner and owner name are fixed to COMPANY. Validation then runs in order: the name
 * must be present, the parent is normalised to COMPANY for the top level, a non-top-level parent
 * must exist, and no folder of the same name may sit under that parent. Each failure adds a
 * ViolationDTO to the action and throws WebOSBOException. On success the ID returned by the store
 * becomes the folder's uuid, and the folder is returned as the JSON result.
 */
package com.inet.xportal.document.firmservice;

import com.inet.xportal.document.bo.FolderDocumentBO;
import com.inet.xportal.document.data.FolderType;
import com.inet.xportal.document.model.FolderDocument;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Create new folder request servlet
 */
@Named("docxfirmfoldercreate")
@XPortalPageRequest(uri = "docx/firmfolder/create", result = "json-xstream", transaction = true)
@XPortalDataService(roles = "$firm_admin", description = "Document service")
public class CompanyFolderCreateDataservice extends DataServiceMarker {

	@Inject
	private FolderDocumentBO folderBO;

	private static final Logger logger = LoggerFactory.getLogger(CompanyFolderCreateDataservice.class);

	@Override
	protected WebDataService service(final AbstractBaseAction abstractBaseAction, final Map<String, Object> params)
			throws WebOSBOException {
		// Owner and creator fields are overwritten below, so any values the client sends for them
		// are ignored.
		FolderDocument folder = abstractBaseAction.getModel(FolderDocument.class);
		folder.setCreator(SecurityUtil.getPrincipal());
		folder.setCreatorName(SecurityUtil.getAlias());
		folder.setOwner(FolderType.COMPANY.name());
		folder.setOwnerName(FolderType.COMPANY.name());
		if (!StringUtils.hasLength(folder.getName())) {
			logger.error("The folder name is required");
			abstractBaseAction.getViolation().add(new ViolationDTO("NAME", "NAME", 1, "NAME_MISSED"));
			throw new WebOSBOException("Bad request!");
		}
		// An empty parent, or "ROOT" or "COMPANY" in any letter case, means the top level, and the
		// COMPANY value is stored as the parent ID.
		if (!StringUtils.hasLength(folder.getParentID()) || FolderType.ROOT.name().equalsIgnoreCase(folder.getParentID())
				|| FolderType.COMPANY.name().equalsIgnoreCase(folder.getParentID())) {
			folder.setParentID(FolderType.COMPANY.name());
		}
		// Only a real parent ID reaches this lookup. After the normalisation above, a top-level
		// request such as parent "root" has become COMPANY and skips it.
		if (!FolderType.COMPANY.name().equalsIgnoreCase(folder.getParentID())) {
			// A null result rejects the request with PARENT_NOT_FOUND before any name check is
			// made.
			FolderDocument parent = folderBO.loadByID(folder.getOwner(), folder.getParentID());
			if (parent == null) {
				logger.error("The parentID {} is not found.", folder.getParentID());
				abstractBaseAction.getViolation().add(new ViolationDTO("PARENT", "PARENT", 1, "PARENT_NOT_FOUND"));
				throw new WebOSBOException("Bad request!");
			}
		}
		
		// The duplicate check uses the normalised parent ID, so a top-level folder is compared
		// against other folders whose parent is COMPANY.
		FolderDocument sameName = folderBO.loadByName(folder.getOwner(), folder.getParentID(), folder.getName());
		if (sameName != null) {
			logger.error("The folder name {} is found.", folder.getName());
			abstractBaseAction.getViolation().add(new ViolationDTO("FOLDER", "FOLDER", 1, "FOLDER_IS_FOUND"));
			throw new WebOSBOException("Bad request!");
		}
		
		// The ID returned by add is copied into uuid so the JSON result carries the new folder's
		// identifier.
		folder.setUuid(folderBO.add(folder));
		return new ObjectWebDataservice(folder);
	}

}
