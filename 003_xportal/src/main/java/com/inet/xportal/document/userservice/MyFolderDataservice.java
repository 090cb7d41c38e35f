/*
 * Lists the caller's own folders under one parent. It passes the principal, the normalised parent
 * and the optional "order" parameter to queryMyFolder and returns the result as is.
 */
package com.inet.xportal.document.userservice;

import com.inet.xportal.document.bo.FolderDocumentBO;
import com.inet.xportal.document.data.FolderType;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

/**
 * The user service
 */
@Named("docxmyfolderlist")
@XPortalDataService(description = "Document service", roles = "$firm_user")
@XPortalPageRequest(uri = "docx/myfolder/list", result = "json-xstream")
public class MyFolderDataservice extends DataServiceMarker {

  @Inject
  private FolderDocumentBO folderBO;

  @Override
  protected WebDataService service(AbstractBaseAction action, Map<String, Object> parameters) throws WebOSBOException {
    String parentID = XParamUtils.getString("parent", parameters);
    // A blank or COMPANY parent (any case) maps to ROOT, the same value folder creation stores for
    // top-level folders, so those folders appear here.
    if (!StringUtils.hasLength(parentID) || FolderType.COMPANY.name().equalsIgnoreCase(parentID)) {
      parentID = FolderType.ROOT.name();
    }
    // The order parameter is forwarded unchanged and is not validated here.
    return new ObjectWebDataservice(folderBO.queryMyFolder(SecurityUtil.getPrincipal(), parentID, XParamUtils.getString("order", parameters)));
  }
}
