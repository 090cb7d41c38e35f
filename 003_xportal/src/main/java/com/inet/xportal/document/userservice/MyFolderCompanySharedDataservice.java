/*
 * Lists folders shared with the caller at company level. It passes the principal and the
 * principal's groups to queryCompanyShared under a parent. When the query runs at the COMPANY
 * level, the result goes through the inherited rootFilter before it is returned.
 */
package com.inet.xportal.document.userservice;

import com.inet.xportal.document.bo.FolderDocumentBO;
import com.inet.xportal.document.data.FolderType;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

/**
 * The user service
 */
@Named("docxmyfolderfrmshared")
@XPortalDataService(description = "Document service", roles = "$firm_user")
@XPortalPageRequest(uri = "docx/myfolder/frmshared", result = "json-xstream")
public class MyFolderCompanySharedDataservice extends FolderSharedAbstraction {
  @Inject
  private FolderDocumentBO folderBO;

  @Override
  protected WebDataService service(AbstractBaseAction action, Map<String, Object> parameters) throws WebOSBOException {
    SearchDTO folders;
    String parentID = XParamUtils.getString("parent", parameters);
    // A blank parent, or ROOT in any letter case, becomes COMPANY; any other value is queried
    // unchanged.
    if (!StringUtils.hasLength(parentID) || FolderType.ROOT.name().equalsIgnoreCase(parentID)) {
      parentID = FolderType.COMPANY.name();
    }
    // The group string is split on commas, so each group name becomes its own list entry for the
    // query.
    folders = folderBO.queryCompanyShared(SecurityUtil.getPrincipal(), CollectionUtils.asList(SecurityUtil.getGroup().split(",")), parentID);
    // This test is case-sensitive: a client that sends "COMPANY" exactly is filtered, but
    // "company" in lower case is queried as given and skips rootFilter.
    if (FolderType.COMPANY.name().equals(parentID)) {
      return new ObjectWebDataservice(rootFilter(folders));
    }
    return new ObjectWebDataservice(folders);
  }
}
