/*
 * Returns one master query looked up by name; the name check, the lookup and the not-found
 * violation all come from MasterQueryAbstraction.
 */
package com.inet.xportal.thesis.biolap.dataservice;

import com.inet.xportal.thesis.model.OlapMasterQuery;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.List;
import java.util.Map;

import javax.inject.Named;

@Named("masterqueryload")
@XPortalDataService(roles = "$firm_user", description = "Master Query service")
@XPortalPageRequest(uri = "masterquery/load", inherit = true, result = "json-xstream")
public class MasterQueryLoadDataservice extends MasterQueryAbstraction {

   @Override
   protected WebDataService service(String organId, String datasource,
         List<String> roles, OlapMasterQuery query, AbstractBaseAction action,
         Map<String, Object> parameters) throws WebOSBOException {
      // No further checks or changes; the resolved query is serialised as is.
      return new ObjectWebDataservice(query);
   }
}
