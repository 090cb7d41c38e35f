/*
 * Serves "plugin/organization/search" by turning request parameters into a JSON filter and passing
 * it, with the paging window, to the proxy manager's search. It extends PluginAbstractDataService,
 * so it is not tied to a resolved sub-firm. A failing or null search returns an empty SearchDTO.
 */
package com.inet.xportal.module.web.plugin.dataservice;

import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Named;

import net.sf.json.JSONObject;

import org.apache.shiro.util.StringUtils;

@Named("pluginorganizationsearch")
@XPortalDataService(description = "Organization service")
@XPortalPageRequest(uri = "plugin/organization/search", inherit = true, result = "json-xstream")
public class PluginFirmSearchDataservice extends PluginAbstractDataService {

  @Override
  protected WebDataService service(AbstractBaseAction action, Map<String, Object> parameters) throws WebOSBOException {

    JSONObject params = new JSONObject();
    String keyword = XParamUtils.getString("keyword", parameters);
    if (StringUtils.hasLength(keyword)) {
      params.put("keyword", keyword);
    }
    // groupType takes precedence: when it is set, parentID is ignored. parentID is added only when
    // its key is present, and as an empty string if its value is missing.
    String groupType = XParamUtils.getString("groupType", parameters);
    if (StringUtils.hasLength(groupType)) {
      params.put("groupType", groupType);
    } else if (parameters.containsKey("parentID")) {
      params.put("parentID", XParamUtils.getString("parentID", parameters, ""));
    }
    // emailEnabled is always present and defaults to 0, so keyword "sales" alone gives the filter
    // {"keyword":"sales","emailEnabled":0}.
    params.put("emailEnabled", XParamUtils.getInteger("emailEnabled", parameters, 0));

    SearchDTO result = null;
    try {
      result = proxyMngm().search(params, getPageOffset(parameters), getPageSize(parameters));
    } catch (Exception e) {
      logger.debug("Proxy load fail.", e);
    }
    if (result == null) {
      result = new SearchDTO();
    }
    return new ObjectWebDataservice(result);
  }

}
