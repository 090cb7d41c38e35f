/*
 * Reverses publishing for a master query resolved by name: it runs the widget deploy execute step
 * for the query's widget, clears the published flag and saves the query.
 */
package com.inet.xportal.thesis.biolap.dataservice;

import com.inet.xportal.thesis.biolap.widget.OlapBIWidgetDeploy;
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

@Named("masterqueryunpublished")
@XPortalDataService(roles = "$user_analytic", description = "Master Query service")
@XPortalPageRequest(uri = "masterquery/unpublished", inherit = true, transaction = true, result = "json-xstream")
public class MasterQueryUnpublishedDataservice extends MasterQueryAbstraction {

   @Override
   protected WebDataService service(String organId, String datasource,
         List<String> roles, OlapMasterQuery query, AbstractBaseAction action,
         Map<String, Object> parameters) throws WebOSBOException {
      // Both conditions must hold; a query that is already unpublished, or still used by some
      // analytics, is returned unchanged with no error.
      if (query.isPublished() && notInUsed(organId, query.getUuid())) {
         new OlapBIWidgetDeploy(queryBO).execute(action.getServletContext(),
               action.getSiteID(), query.getUuid(), query.getDatasource(),
               OlapBIWidgetDeploy.widgetName(query));
         // The flag is cleared only after the widget step returns without throwing.
         query.setPublished(false);
         queryBO.update(query.getUuid(), query);
      }
      return new ObjectWebDataservice(query);
   }

}
