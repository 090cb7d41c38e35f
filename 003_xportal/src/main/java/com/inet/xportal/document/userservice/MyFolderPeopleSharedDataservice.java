/*
 * Lists folders shared with the caller by other people. It passes the principal, the principal's
 * groups, an optional "member", the parent and an optional "order" to queryPeopleShared. At the
 * ROOT level the result goes through the inherited rootFilter.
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
@Named("docxmyfolderpplshared")
@XPortalDataService(description = "Document service", roles = "$firm_user")
@XPortalPageRequest(uri = "docx/myfolder/pplshared", result = "json-xstream")
public class MyFolderPeopleSharedDataservice extends FolderSharedAbstraction { //NOSONAR
  @Inject
  private FolderDocumentBO folderBO;

  @Override
  protected WebDataService service(AbstractBaseAction action, Map<String, Object> parameters) throws WebOSBOException {
    String parentID = XParamUtils.getString("parent", parameters);
    // A blank or COMPANY parent (any case) becomes ROOT; other values are queried unchanged.
    if (!StringUtils.hasLength(parentID) || FolderType.COMPANY.name().equalsIgnoreCase(parentID)) {
      parentID = FolderType.ROOT.name();
    }
    // Groups are split on commas; member and order are forwarded as received.
    SearchDTO folders = folderBO.queryPeopleShared(SecurityUtil.getPrincipal(), CollectionUtils.asList(SecurityUtil.getGroup().split(",")), XParamUtils.getString("member", parameters), parentID, XParamUtils.getString("order", parameters));
    // This test is case-sensitive: a client value "ROOT" is filtered, but "root" in lower case is
    // queried as given and skips rootFilter.
    if (FolderType.ROOT.name().equals(parentID)) {
      return new ObjectWebDataservice(rootFilter(folders));
    }
    return new ObjectWebDataservice(folders);
  }
}
