/*
 * Returns the published theme data, meaning its page indexes and default flag, for the requesting
 * application of a firm. It answers cmsdesign/firm/menulist with the json-xstream result.
 */
package com.inet.xportal.sphere.dataservice;

import com.inet.xportal.sphere.cache.SitePublishManager;
import com.inet.xportal.sphere.data.ServiceDTO;
import com.inet.xportal.sphere.data.ThemeDTO;
import com.inet.xportal.sphere.model.CMSFirm;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.Map;

import javax.inject.Named;

@Named("cmsdesignfirmmenulist")
@XPortalDataService(description = "CMSFirm service")
@XPortalPageRequest(uri = "cmsdesign/firm/menulist", inherit = true, result = "json-xstream")
public class CMSFirmMenuDataservice extends CMSFirmThemeAbstract {

  @Override
  protected WebDataService service(CMSFirm firm, ServiceDTO service, AbstractBaseAction action, Map<String, Object> parameters) throws WebOSBOException {
    ThemeDTO theme = null;
    // Used only as a search key: List.indexOf calls its equals, which matches an entry whose
    // application or otherapp equals the action's application. For example, action application
    // "crm" finds an entry with application "web" and otherapp "crm".
    ServiceDTO condition = new ServiceDTO();
    condition.setApplication(action.getApplication());
    int index = -1;
    // With no application list, the theme comes from the service the base class built; index stays
    // -1, so the second lookup is skipped.
    if (firm.getApplication() == null || firm.getApplication().isEmpty()) {
      theme = SitePublishManager.INSTANCE.sites().getItem(service.getTheme());
    } else {
      index = firm.getApplication().indexOf(condition);
    }
    if (index >= 0) {
      ServiceDTO of = firm.getApplication().get(index);
      theme = SitePublishManager.INSTANCE.sites().getItem(of.getTheme());
    }
    // When nothing matched or the theme has no published site, an empty ThemeDTO is returned
    // rather than null.
    return new ObjectWebDataservice(theme == null ? new ThemeDTO() : theme);
  }

}
