/*
 * Lists documents shared with the current user, page by page. biz first gathers the distinct uuids
 * of folders that folderBO reports as shared with the principal and its groups. It then asks the
 * document BO for shared documents, either in one requested folder or across all those folders.
 * The folder and document loaders are overridden to return empty objects, so nothing about a
 * request folder is resolved before biz runs.
 */
package com.inet.xportal.document.userservice;

import com.inet.xportal.document.model.FolderDocument;
import com.inet.xportal.document.model.ObjectDocument;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

@Named("docxmyfileppshare")
@XPortalPageRequest(uri = "docx/myfile/ppshare", result = "json-xstream")
@XPortalDataService(roles = "$firm_user", description = "Document service")
public class MyDocPeopleShareDataservice extends MyDocAbstraction {

	/**
	 * Returns a blank folder, so this request needs no folder identifier.
	 */
	@Override
	protected FolderDocument loadFolder(AbstractBaseAction action,
			Map<String, Object> params) throws WebOSBOException {
		// Overide folder loader
		return new FolderDocument();
	}
	
	@Override
	protected ObjectDocument loadDocument(FolderDocument folderDocument,AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
    	return new ObjectDocument();
    }
	
@Override
	protected WebDataService biz(FolderDocument folderDocument, ObjectDocument objectDocument, AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
		// standard query params
		int pageNumber = XParamUtils.getInteger("pageNumber", params, 0);
		// Paging defaults to page 0 with 20 items. The offset is pageSize times pageNumber, so
		// page 2 of size 20 starts at item 40.
		int pageSize = XParamUtils.getInteger("pageSize", params, 20);
		// List of people shared folder
		List<String> folders = new ArrayList<String>();
		// query folder have object share with user
		SearchDTO folderShared = folderBO.queryPeopleShared(SecurityUtil.getPrincipal(), CollectionUtils.asList(SecurityUtil.getGroup().split(",")), "", "", "");
		// A null result or a zero total leaves the folder list empty, and that empty list is then
		// passed to the all-folders query.
		if(folderShared != null && folderShared.getTotal() > 0)
		{
			for (FolderDocument folderDocument1 : (List<FolderDocument>) folderShared.getItems()) {
				// The contains check keeps each folder uuid once, even if it appears in several
				// result items.
				if(!folders.contains(folderDocument1.getUuid()))
				{
					folders.add(folderDocument1.getUuid());
				}
			}
		}
		// docs in folder
		String folder = XParamUtils.getString("folder", params);
		// A requested folder is honoured only if it is among the shared folders found above. Any
		// other value falls back to the query over every shared folder.
		if(StringUtils.hasLength(folder) && folders.contains(folder))
		{
			return new ObjectWebDataservice( getDocXBO().queryPeopleShared(SecurityUtil.getPrincipal(), 
					CollectionUtils.asList(SecurityUtil.getGroup().split(",")), folder, XParamUtils.getString("order", params), pageSize*pageNumber, pageSize) );
		}
		else
		{
			return new ObjectWebDataservice( getDocXBO().queryPeopleShared(SecurityUtil.getPrincipal(), 
					CollectionUtils.asList(SecurityUtil.getGroup().split(",")), folders, XParamUtils.getString("order", params), pageSize*pageNumber, pageSize) );
		}
	}
}
