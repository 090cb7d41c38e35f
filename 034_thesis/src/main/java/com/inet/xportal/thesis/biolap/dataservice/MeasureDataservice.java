/*
 * Returns the measures defined for the caller's datasource, as provided by the inherited measures
 * lookup, as a JSON object.
 */
package com.inet.xportal.thesis.biolap.dataservice;

import com.inet.xportal.thesis.biolap.query.AnalyticsAbstraction;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.List;
import java.util.Map;

import javax.inject.Named;

@Named("analyticsmeasures")
@XPortalDataService(roles = "$firm_user", description = "Analytics service")
@XPortalPageRequest(uri = "analytics/measures", inherit = true, result = "json-xstream")
public class MeasureDataservice extends AnalyticsAbstraction {

   @Override
   protected final WebDataService service(String organId, String datasource,
         List<String> roles, AbstractBaseAction action,
         Map<String, Object> parameters) throws WebOSBOException {
      // measures returns a map; the create service uses the keys of this same map as measure
      // parameter names.
      return new ObjectWebDataservice(measures(datasource));
   }

}
