/*
 * Lists company folders under one parent. The "parent" request parameter selects the level, and an
 * empty value or "ROOT" in any letter case is mapped to COMPANY, the parent ID that top-level
 * company folders carry. The query always uses COMPANY as owner, passes the "order" parameter
 * through unchanged, and returns the SearchDTO as the JSON result.
 */
package com.inet.xportal.document.firmservice;

import com.inet.xportal.document.bo.FolderDocumentBO;
import com.inet.xportal.document.data.FolderType;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

@Named("docxfirmfolderlist")
@XPortalPageRequest(uri = "docx/firmfolder/list", result = "json-xstream")
@XPortalDataService(roles = "$firm_admin", description = "Document service")
public class CompanyFolderDataservice extends DataServiceMarker {

	@Inject
	private FolderDocumentBO folderBO;

	@Override
	protected WebDataService service(final AbstractBaseAction abstractBaseAction, final Map<String, Object> params)
			throws WebOSBOException {
		String folderId = XParamUtils.getString("parent", params);
		// Unlike the create service, "COMPANY" in other letter cases is not normalised here; such
		// a value is passed to the query as given.
		if (!StringUtils.hasLength(folderId) || FolderType.ROOT.name().equalsIgnoreCase(folderId)) {
			folderId = FolderType.COMPANY.name();
		}
		SearchDTO searchResult = folderBO.queryMyFolder(FolderType.COMPANY.name(), folderId,
				XParamUtils.getString("order", params));
		return new ObjectWebDataservice(searchResult);
	}

}
