/*
 * Lists, at system/module/list, the modules named by the site handler in the loaded ini
 * configuration. It returns the items of ModuleBO's query over that module set.
 */
package com.inet.xportal.nosql.web.admservice;

import com.inet.xportal.nosql.web.bo.ModuleBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ListWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

@Named("moduleprofilelist")
@XPortalDataService(roles = "$firm_admin", description = "Module list service")
@XPortalPageRequest(uri = "system/module/list", inherit = true, result = "json-xstream")
public class ModuleDataservice extends DataServiceMarker {

  @Inject
  private ModuleBO moduleBO;

  @Override
  protected WebDataService service(AbstractBaseAction action, Map<String, Object> data) throws WebOSBOException {
    // SearchDTO is used raw here, so its items reach the list result untyped.
    SearchDTO cast = moduleBO.query(ConfigureLoader.INSTANCE.ini().getSiteHandler().getModules());
    // A null query result is replaced by an empty SearchDTO, so getItems is never called on null.
    if(cast == null) {
      cast = new SearchDTO<>();
    }
    return new ListWebDataservice(cast.getItems());
  }
  
}
