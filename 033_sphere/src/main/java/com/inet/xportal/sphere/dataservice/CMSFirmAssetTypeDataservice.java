/*
 * Answers the cms/dynasset/types page request with the asset type names known to
 * DynamicAssetService, using the json-xstream result.
 */
package com.inet.xportal.sphere.dataservice;

import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.Map;

import javax.inject.Named;

@Named("cmsdynassettypes")
@XPortalDataService(description = "Dynamic Asset service")
@XPortalPageRequest(uri = "cms/dynasset/types", inherit = true, result = "json-xstream")
public class CMSFirmAssetTypeDataservice extends DataServiceMarker {

  /**
   * Ignores the action and parameters. The result is the key set of the static keyTypes map,
   * wrapped as a single object result.
   */
  protected WebDataService service(AbstractBaseAction action, Map<String, Object> parameters) throws WebOSBOException {
    return new ObjectWebDataservice(DynamicAssetService.keyTypes.keySet());
  }

}
