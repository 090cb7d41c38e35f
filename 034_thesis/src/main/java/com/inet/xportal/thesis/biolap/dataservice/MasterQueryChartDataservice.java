/*
 * Serves the chart list for master queries by returning whatever the chart BO's query yields,
 * wrapped as a JSON object result.
 */
package com.inet.xportal.thesis.biolap.dataservice;

import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.thesis.biolap.query.AnalyticsAbstraction;
import com.inet.xportal.thesis.bo.OlapMasterChartBO;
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

@Named("masterquerychart")
@XPortalDataService(roles = "$user_analytic", description = "Master Query service")
@XPortalPageRequest(uri = "masterquery/chart", inherit = true, result = "json-xstream")
public class MasterQueryChartDataservice extends AnalyticsAbstraction {

   @Inject
   private OlapMasterChartBO chartBO;

   @Override
   protected WebDataService service(String organId, String datasource,
         List<String> roles, AbstractBaseAction action,
         Map<String, Object> parameters) throws WebOSBOException {
      // The chart BO is queried with no organisation, datasource or request parameter, so every
      // caller of this endpoint receives the same result.
      SearchDTO result = chartBO.query();
      // A null result is replaced by an empty SearchDTO, so the response always carries an object.
      if (result == null)
         result = new SearchDTO();
      return new ObjectWebDataservice(result);
   }

}
