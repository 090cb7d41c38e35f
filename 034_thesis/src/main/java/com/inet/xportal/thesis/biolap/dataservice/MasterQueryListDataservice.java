/*
 * Lists the caller organisation's master queries for one datasource one page at a time, through
 * the query BO's offset and limit search.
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

@Named("masterquerylist")
@XPortalDataService(roles = "$user_analytic", description = "Master Query service")
@XPortalPageRequest(uri = "masterquery/list", inherit = true, result = "json-xstream")
public class MasterQueryListDataservice extends AnalyticsAbstraction {

   @Inject
   private OlapMasterQueryBO queryBO;

   @Override
   protected WebDataService service(String organId, String datasource,
         List<String> roles, AbstractBaseAction action,
         Map<String, Object> parameters) throws WebOSBOException {
      // The offset is page size times page number; for example, page size 10 on page 3 starts at
      // offset 30.
      int pagesize = getPageSize(parameters);
      SearchDTO result = queryBO.query(organId, datasource,
            pagesize * getPageNumber(parameters), pagesize);
      // A null result becomes an empty SearchDTO so the response always carries an object.
      if (result == null)
         result = new SearchDTO();
      return new ObjectWebDataservice(result);
   }

}
