/*
 * Runs a saved OLAP query at analytics/query. olapParam loads the definition by name and overlays
 * request params on it. service passes that definition, the datasource, the firm and the
 * application to OlapQueryBO and returns the rows. Time range, splitOn, limit and orderBy can be
 * overridden on any query. Expressions and measures can be overridden only on unpublished ones.
 * Dimension display and filters can be overridden on unpublished queries, or on published ones for
 * dimensions they already contain.
 */
package com.inet.xportal.thesis.biolap.dataservice;

import com.inet.xportal.nosql.web.data.PairValueDTO;
import com.inet.xportal.thesis.biolap.data.OlapParam;
import com.inet.xportal.thesis.biolap.query.AnalyticsAbstraction;
import com.inet.xportal.thesis.bo.OlapMasterQueryBO;
import com.inet.xportal.thesis.bo.OlapQueryBO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ListWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

@Named("analyticsquery")
@XPortalDataService(roles = "$firm_user", description = "Analytics service")
@XPortalPageRequest(result = "json-xstream", uri = "analytics/query", inherit = true)
public class GroupQueryDataservice extends AnalyticsAbstraction {

	@Inject
	private OlapMasterQueryBO olapParamBO;
	
	@Inject
	private OlapQueryBO queryBO;
	
	protected final String queryName(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
		String name = XParamUtils.getString("name", params);
		if (!StringUtils.hasLength(name)) {
			logger.error("Query name is required.");
			action.getViolation().add(new ViolationDTO("QUERY_NAME", "QUERY_NAME", 1, "QUERY_NAME_MISSED"));
			throw new WebOSBOException("Bad request!");
		}
		return name;
	}
	
	private final OlapParam olapParam(String firm, String datasource, AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
		String name = queryName(action, params);
		// With master=true, the definition stored under CLOUD-MNGM for this datasource and name is
		// loaded and firm is ignored. Otherwise the caller's firm is used.
		OlapParam olapParam = XParamUtils.getBoolean("master", params, false) 
				? olapParamBO.loadByName("CLOUD-MNGM", datasource, name) 
						: olapParamBO.loadByName(firm, datasource, name);
		
				if (olapParam == null) {
					logger.error("Query name {} is not found.", name);
					action.getViolation().add(new ViolationDTO("QUERY_NAME", "QUERY_NAME", 1, "QUERY_NAME_NOT_FOUND"));
					throw new WebOSBOException("Bad request!");
				}
				// Each saved value is passed as the fallback argument when the matching param is
				// read.
				olapParam.setFromTime(getFrom(action, params, olapParam.getFromTime()));
				olapParam.setToTime(getTo(action, params, olapParam.getToTime()));
				
				olapParam.setSplitOn(XParamUtils.getString("splitOn", params, olapParam.getSplitOn()));
				
				olapParam.setLimit(getPageSize(params, olapParam.getLimit()));
				olapParam.setOrderBy(XParamUtils.getString("orderBy", params, olapParam.getOrderBy()));
				// dimensionDefined starts true only for unpublished queries. A published query's
				// saved dimensions are therefore never cleared, only updated.
				boolean dimensionDefined = false;
				
				// OVERRIDE WHILE QUERY IS NOT PUBLIC
				if (!olapParam.isPublished()) {
					dimensionDefined = true;
					String expressionName = XParamUtils.getString("expression", params);
					if (StringUtils.hasLength(expressionName)) {
						// A comma-separated expression param replaces the saved expressions. For
						// example, expression=a,b clears the list, then adds a and b in that
						// order.
						olapParam.getExpressions().clear();
						for (String name1 : expressionName.split(",")) {
							olapParam.expression(name1);
						}
					}
					// filter measures
					boolean measureDefined = true;
					// The first measure found among the params clears the saved measures and
					// nodisplay once; later ones only add. For example, revenue=true and
					// cost=false give measures revenue and cost, with cost in nodisplay. Order
					// follows the keys of measures(datasource), not the params.
					for (String measure : measures(datasource).keySet()) {
						if (params.containsKey(measure)) {
							if (measureDefined) {
								olapParam.getMeasures().clear();
								olapParam.getNodisplay().clear();
								measureDefined = false;
							}
							logger.debug("Measure : {}",measure);
							olapParam.measure(measure);
							if (!XParamUtils.getBoolean(measure, params, true)) {
								olapParam.getNodisplay().add(measure);
							}
						}
					}
				}
				// filter dimensions
				boolean filterDefined = true;
				// Only the first dimension given a filter value clears the saved filters. Every
				// later filter param just adds, so the request's filters replace the stored ones
				// as a whole.
				for (PairValueDTO dimension : dimensions(datasource)) {
					if (params.containsKey(dimension.getName())) {
						String value = XParamUtils.getString(dimension.getName(), params);
						if (StringUtils.hasLength(value)) {
							// override while query is not public
							if (!olapParam.isPublished() || (olapParam.isPublished() && olapParam.getDimensions().containsKey(dimension.getName()))) {
								// A true or false value only sets whether the dimension is shown.
								// Any other value both shows the dimension and filters on it:
								// region=north shows region and filters it to north.
								if ("true".equalsIgnoreCase(value)
										|| "false".equalsIgnoreCase(value)) {
									if (dimensionDefined) {
										olapParam.getDimensions().clear();
										dimensionDefined = false;
									}
									olapParam.dimension(dimension.getName(), XParamUtils.getBoolean(value));
								} else {
									if (!olapParam.isPublished() || (olapParam.isPublished() && olapParam.getDimensions().containsKey(dimension.getName()))) {
										if (dimensionDefined) {
											olapParam.getDimensions().clear();
											dimensionDefined = false;
										}
										olapParam.dimension(dimension.getName(), true);
									}
									if (filterDefined) {
										olapParam.getFilter().clear();
										filterDefined = false;
									}
									olapParam.filter(dimension.getName(), value);
								}
							}
						}
					}
				}
				return olapParam;
	}
	
	@Override
	protected final WebDataService service(String firm, String datasource, List<String> uuids,
			AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
		// firm is passed as a one-element list, and each returned row is treated as a map. A null
		// result becomes an empty list.
		List<Map<String, Object>> data = (List) queryBO.query(datasource, Arrays.asList(firm),
				getApplication(action, params), 
				olapParam(firm,datasource, action, params));
		if (data == null) {
			data = new ArrayList<>();
		}
		return new ListWebDataservice(data);
	}
}
