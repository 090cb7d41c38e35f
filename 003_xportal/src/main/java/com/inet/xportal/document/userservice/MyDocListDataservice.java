/*
 * Lists one page of documents in the requested folder. loadDocument is overridden, so no docID is
 * needed. The query depends on the folder's owner: company-shared folders, folders owned by the
 * current user (including the synthetic root), and otherwise documents shared with the user or its
 * groups.
 */
package com.inet.xportal.document.userservice;

import com.inet.xportal.document.data.FolderType;
import com.inet.xportal.document.model.FolderDocument;
import com.inet.xportal.document.model.ObjectDocument;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;

@Named("docxmyfilelist")
@XPortalDataService(roles = "$firm_user", description = "Document service")
@XPortalPageRequest(uri = "docx/myfile/list", result = "json-xstream")
public class MyDocListDataservice extends MyDocAbstraction {

	@Override
	//document is empty
	protected ObjectDocument loadDocument(FolderDocument folder, AbstractBaseAction action, Map<String, Object> param) throws WebOSBOException {
		// Returning a blank document lets service() skip the docID requirement that applies to the
		// other handlers.
		return new ObjectDocument();
	}

	@Override
	protected WebDataService biz(FolderDocument folder, ObjectDocument object, AbstractBaseAction action, Map<String, Object> param) throws WebOSBOException {
		//pagination
		int index = XParamUtils.getInteger("pageNumber", param, 0);
		// pageNumber is zero-based, and the offset is size * index. For example, page 2 with size
		// 20 starts at offset 40. The defaults are page 0 and 20 items.
		int size = XParamUtils.getInteger("pageSize", param, 20);
		// A folder whose owner equals the COMPANY name is treated as company-shared and queried
		// without the user's identity.
		if(FolderType.COMPANY.name().equals(folder.getOwner())) {
			return new ObjectWebDataservice(getDocXBO().queryCompanyShared(folder.getUuid(), XParamUtils.getString("order", param), size * index, size));
		}
		// The root folder built by loadFolder is owned by the principal, so listing the root
		// always reaches this branch.
		if(ownObject(folder.getOwner(), SecurityUtil.getPrincipal())) {
			return new ObjectWebDataservice(getDocXBO().queryMyDocument(SecurityUtil.getPrincipal(), folder.getUuid(), XParamUtils.getString("order", param), size * index, size));
		}
		// For all remaining folders, the principal and group list are passed to restrict results
		// to what is shared with them.
		return new ObjectWebDataservice(getDocXBO().queryPeopleShared(SecurityUtil.getPrincipal(), CollectionUtils.asList(SecurityUtil.getGroup().split(",")), folder.getUuid(), XParamUtils.getString("order", param), size * index, size));
	}

}
