/*
 * Returns the dimensions of one datasource as a JSON data service at analytics/dimensions. It
 * loads the datasource's dimension list through AnalyticsAbstraction's dimensions, runs
 * dimensionFilter on each entry with the request's uuids, and wraps the list.
 */
package com.inet.xportal.thesis.biolap.dataservice;

import com.inet.xportal.nosql.web.data.PairValueDTO;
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

@Named("analyticsdimensions")
@XPortalDataService(roles = "$firm_user", description = "Analytics service")
@XPortalPageRequest(result = "json-xstream", uri = "analytics/dimensions", inherit = true)
public class DimensionDataservice extends AnalyticsAbstraction {

	@Override
	protected final WebDataService service(String firm, String datasource, List<String> uuids, AbstractBaseAction action,
			Map<String, Object> params) throws WebOSBOException {
		// Dimensions are loaded by datasource.
		List<PairValueDTO> dimensions = dimensions(datasource);
		// The value dimensionFilter returns is discarded, so only changes it makes to each dto in
		// place reach the result.
		for (PairValueDTO dto : dimensions) {
			dimensionFilter(dto, uuids);
		}
		return new ObjectWebDataservice(dimensions);
	}
}
