/*
 * Answers cmsfirm/theme/service with the page services that PageManager holds for the firm's theme
 * under the requested service id.
 */
package com.inet.xportal.sphere.dataservice;

import com.inet.xportal.sphere.data.ServiceDTO;
import com.inet.xportal.sphere.model.CMSFirm;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.cache.PageManager;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ListWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

@Named("cmsfirmthemeservice")
@XPortalDataService(description = "CMSFirm theme service")
@XPortalPageRequest(uri = "cmsfirm/theme/service", inherit = true, result = "json-xstream")
public class CMSFirmThemeServiceDataservice extends CMSFirmThemeAbstract {

  @Override
  protected WebDataService service(CMSFirm firm, ServiceDTO service, AbstractBaseAction action, Map<String, Object> parameters) throws WebOSBOException {
    String id = XParamUtils.getString("service", parameters, "");
    List sers = null;
    // PageManager is queried only when a resolved service, a non-empty service id and a theme are
    // all present. For example, theme "blue" with id "news" asks pageService("blue", "news"). Any
    // other case, or a null reply, yields an empty list rather than null.
    if (service != null && StringUtils.hasLength(id) && StringUtils.hasLength(service.getTheme())) {
      sers = PageManager.INSTANCE.pageService(service.getTheme(), id);
    }
    return new ListWebDataservice(sers == null ? new ArrayList<>() : sers);
  }

}
