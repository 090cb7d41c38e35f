/*
 * Lists master queries for the caller's datasource one page at a time, always read under the fixed
 * "CLOUD-MNGM" organisation instead of the caller's own organId.
 */
package com.inet.xportal.thesis.biolap.dataservice;

import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.thesis.biolap.query.AnalyticsAbstraction;
import com.inet.xportal.thesis.bo.OlapMasterQueryBO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

@Named("masterquerydefault")
@XPortalDataService(roles = "$user_analytic", description = "Master Query service")
@XPortalPageRequest(uri = "masterquery/default", inherit = true, result = "json-xstream")
public class MasterQueryDefDataservice extends AnalyticsAbstraction {

   @Inject
   private OlapMasterQueryBO queryBO;

   @Override
   protected WebDataService service(String organId, String datasource, List<String> roles, AbstractBaseAction action, Map<String, Object> parameters) throws WebOSBOException {
      // The offset is page size times page number; for example, page size 20 on page 2 starts at
      // offset 40.
      int pagesize = getPageSize(parameters);
      SearchDTO result = queryBO.query("CLOUD-MNGM", datasource, pagesize * getPageNumber(parameters), pagesize);
      // A null result becomes an empty SearchDTO so the JSON response always carries an object.
      if (result == null) {
         result = new SearchDTO();
      }
      return new ObjectWebDataservice(result);
   }
}
