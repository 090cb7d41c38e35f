/*
 * Lists firm accounts by two routes. The "plugin/firmaccount/list" request goes through the
 * inherited utilBO with a keyword and paging. searchMember instead calls the proxy manager
 * directly, with a header built from the site profile and a caller-supplied application name.
 */
package com.inet.xportal.module.web.plugin.dataservice;

import com.inet.xportal.module.web.model.FirmAccount;
import com.inet.xportal.module.web.util.FirmServiceUtil;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.ConvergeAnnotation;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Named;

@Named("pluginfirmaccountlist")
@XPortalDataService(roles = "$firm_user", description = "Firm Account service")
@XPortalPageRequest(uri = "plugin/firmaccount/list", inherit = true, result = "json-xstream")
public class PluginFirmAccountDataservice extends PluginSubfirmAbstraction {

  @Override
  protected WebDataService service(SiteDataModel siteModel, SubFirmProfile profile, AbstractBaseAction action, Map<String, Object> parameters)
      throws WebOSBOException {
    // "keyword" defaults to empty; offset and size come from the inherited page helpers, and the
    // utilBO result is wrapped unchanged.
    return new ObjectWebDataservice(utilBO.firmAccount(siteModel, profile, XParamUtils.getString("keyword", parameters, ""), getPageOffset(parameters), getPageSize(parameters)));
  }

  @ConvergeAnnotation
  public SearchDTO<FirmAccount> searchMember(String appName, Map<String, Object> params) {
    // The proxy receives the header, the application name, the offset, the size and then the
    // keyword, in that order. Any exception is logged at debug level and an empty SearchDTO is
    // returned, so a failure gives an empty result rather than an exception.
    try {
      return proxyMngm().firmAccount(FirmServiceUtil.headerBuilder(siteProfile(), null), appName, getPageOffset(params), getPageSize(params),
          XParamUtils.getString("keyword", params, ""));
    } catch (Exception e) {
      logger.debug("Proxy load fail.", e);
      return new SearchDTO<FirmAccount>();
    }
  }

}
