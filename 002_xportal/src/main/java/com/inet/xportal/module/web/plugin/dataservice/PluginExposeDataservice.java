/*
 * Serves "plugin/expose/category" by asking the proxy manager to discover entries for a category
 * within the caller's organization. The result is returned as a SearchDTO in JSON form. A missing
 * category or a failed lookup produces an empty SearchDTO instead of an error, and the
 * data-service annotation names no role.
 */
package com.inet.xportal.module.web.plugin.dataservice;

import com.inet.xportal.module.web.util.FirmServiceUtil;
import com.inet.xportal.nosql.web.data.SearchDTO;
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

import org.apache.shiro.util.StringUtils;

@Named("pluginexposecategory")
@XPortalDataService(description = "Expose service")
@XPortalPageRequest(uri = "plugin/expose/category", inherit = true, result = "json-xstream")
public class PluginExposeDataservice extends PluginSubfirmAbstraction {

  @Override
  protected WebDataService service(SiteDataModel siteModel, SubFirmProfile profile, AbstractBaseAction action, Map<String, Object> parameters)
      throws WebOSBOException {

    SearchDTO result = null;
    String category = XParamUtils.getString("category", parameters);
    // When the category is absent or empty, no proxy call is made at all.
    if (StringUtils.hasLength(category)) {
      try {
        result = utilBO.proxyMngm().discovery(siteModel, FirmServiceUtil.getOrganId(siteModel, profile), category);
      } catch (Exception e) {
        logger.debug("Proxy load fail.", e);
      }

    }
    if (result == null) {
      result = new SearchDTO();
    }
    return new ObjectWebDataservice(result);
  }

}
