/*
 * Serves "plugin/organization/list" by listing the firms available to the signed-in principal. It
 * extends PluginAbstractDataService rather than the sub-firm base, so it receives no site model or
 * profile and injects its own PluginFirmUtilBO.
 */
package com.inet.xportal.module.web.plugin.dataservice;

import com.inet.xportal.module.web.plugin.PluginFirmUtilBO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ListWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

@Named("pluginorganizationlist")
@XPortalDataService(roles = "$community", description = "Organization service")
@XPortalPageRequest(uri = "plugin/organization/list", inherit = true, result = "json-xstream")
public class PluginFirmListDataservice extends PluginAbstractDataService {

  @Inject
  private PluginFirmUtilBO utilBO;

  @Override
  protected WebDataService service(AbstractBaseAction action, Map<String, Object> parameters) throws WebOSBOException {
    // The only key is SecurityUtil's current principal, and the result is wrapped as a list result
    // rather than a single object.
    return new ListWebDataservice(utilBO.firmAvaliable(SecurityUtil.getPrincipal()));
  }
}
