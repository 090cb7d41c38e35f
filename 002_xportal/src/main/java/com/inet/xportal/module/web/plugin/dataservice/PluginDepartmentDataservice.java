/*
 * Serves "plugin/department/list" by asking the inherited utilBO for the department list of the
 * resolved site and sub-firm profile, and returns that list as the JSON body.
 */
package com.inet.xportal.module.web.plugin.dataservice;

import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Named;

@Named("plugindepartmentlist")
@XPortalDataService(roles = "$firm_user", description = "Department service")
@XPortalPageRequest(uri = "plugin/department/list", inherit = true, result = "json-xstream")
public class PluginDepartmentDataservice extends PluginSubfirmAbstraction {

  @Override
  protected WebDataService service(SiteDataModel siteModel, SubFirmProfile profile, AbstractBaseAction action, Map<String, Object> parameters)
      throws WebOSBOException {
    // "parentID" selects whose departments are listed and defaults to an empty string when absent;
    // whatever departList returns, including null, is wrapped unchanged.
    return new ObjectWebDataservice(utilBO.departList(siteModel, profile, XParamUtils.getString("parentID", parameters, "")));
  }

}
