/*
 * Removes a master query that MasterQueryAbstraction has resolved by name. An unpublished query is
 * removed at once; a published query is first passed to the widget deploy execute step and then
 * removed, but only when no analytics still uses it.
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

@Named("masterquerydelete")
@XPortalDataService(roles = "$user_analytic", description = "Master Query service")
@XPortalPageRequest(uri = "masterquery/delete", inherit = true, transaction = true, result = "json-xstream")
public class MasterQueryDeleteDataservice extends MasterQueryAbstraction {

	@Override
	protected WebDataService service(String organId, String datasource,
			List<String> roles, OlapMasterQuery query, AbstractBaseAction action,
			Map<String, Object> parameters) throws WebOSBOException {
		// An unpublished query has no deployed widget, so it can be removed directly.
		if(!query.isPublished()) {
			queryBO.remove(query.getUuid());
		} else if (notInUsed(organId, query.getUuid())){
			new OlapBIWidgetDeploy(queryBO).execute(action.getServletContext(),
					action.getSiteID(), query.getUuid(), query.getDatasource(),
					OlapBIWidgetDeploy.widgetName(query));
			queryBO.remove(query.getUuid());
		}
		// The loaded query is returned whether or not it was removed.
		return new ObjectWebDataservice(query);
	}

}
