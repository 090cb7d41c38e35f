/*
 * Serves "plugin/organization/levels" by returning, as JSON, everything utilBO.listAll yields for
 * the site model and sub-firm profile that the base class resolves.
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

import java.util.Map;

import javax.inject.Named;

@Named("pluginorganizationlevels")
@XPortalDataService(roles = "$community", description = "Department service")
@XPortalPageRequest(uri = "plugin/organization/levels", inherit = true, result = "json-xstream")
public class PluginFirmLevelsDataservice extends PluginSubfirmAbstraction {

  @Override
  protected WebDataService service(SiteDataModel siteModel, SubFirmProfile profile, AbstractBaseAction action, Map<String, Object> parameters)
      throws WebOSBOException {
    // No request parameter affects this result; only the site model and profile choose the data.
    return new ObjectWebDataservice(utilBO.listAll(siteModel, profile));
  }
}
