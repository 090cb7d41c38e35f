/*
 * Serves the selectable values of one dimension at analytics/filter. getDimension finds the
 * requested dimension of the datasource by name and applies dimensionFilter. service then runs the
 * service named by that dimension's uuid: locally when the dimension has no application value or
 * the value is in the cache's multiapp set, otherwise remotely in that application through a
 * DataSvcContext.
 */
package com.inet.xportal.thesis.biolap.dataservice;

import com.inet.xportal.nosql.web.data.PairValueDTO;
import com.inet.xportal.thesis.biolap.query.AnalyticsAbstraction;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.template.DataSvcContext;
import com.inet.xportal.web.util.XParamUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

@Named("analyticsfilter")
@XPortalDataService(roles = "$firm_user", description = "Analytics service")
@XPortalPageRequest(result = "json-xstream", uri = "analytics/filter", inherit = true)
public class DimensionFilterDataservice extends AnalyticsAbstraction {

	/**
	 * Both failures add a violation to the action and throw WebOSBOException: an empty dimension
	 * param gives DIMENSION_MISSED, and a name matching no dimension of the datasource gives
	 * DIMENSION_NOT_FOUND.
	 */
	private final PairValueDTO getDimension(String datasource, List<String> applications, AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
		String name = XParamUtils.getString("dimension", params);
		if (!StringUtils.hasLength(name)) {
			logger.error("Dimension is required.");
			action.getViolation().add(new ViolationDTO("DIMENSION", "DIMENSION", 1, "DIMENSION_MISSED"));
			throw new WebOSBOException("Bad request!");
		}
		List<PairValueDTO> dimensions = dimensions(datasource);
		
		// A probe holding only the name is used with indexOf, so a match is found only if
		// PairValueDTO.equals treats this name-only probe as equal to a full entry.
		PairValueDTO value = new PairValueDTO();
		value.setName(name);
		
		int index = dimensions.indexOf(value);
		if (index >= 0) {
			// The value dimensionFilter returns, not the stored entry, is what service works with.
			return dimensionFilter(dimensions.get(index), applications);
		}
		
		logger.error("Dimension {} is not found.", name);
		action.getViolation().add(new ViolationDTO("DIMENSION", "DIMENSION", 1, "DIMENSION_NOT_FOUND"));
		throw new WebOSBOException("Bad request!");
	}

	@Override
	protected final WebDataService service(String organId, String datasource, List<String> applications, AbstractBaseAction action,
			Map<String, Object> params) throws WebOSBOException {
		PairValueDTO filter = getDimension(datasource, applications, action, params);
		logger.debug("Dimension found {}", filter);
		// A dimension without a uuid names no service to run, so the answer is an empty list.
		if (!StringUtils.hasLength(filter.getUuid())) {
			return new ObjectWebDataservice(new ArrayList<>());
		}
		// For example, an empty value, or one listed in the multiapp set, runs the service
		// locally, while a value naming any other application sends the call to that application.
		if (!StringUtils.hasLength(filter.getValue()) || WebContext.INSTANCE.cache().getMultiapp().contains(filter.getValue())) {
			logger.debug("Local service {} is executing...", filter.getUuid());
			// A null local result becomes an empty list, so the response never wraps null.
			Object services = action.serviceExecute(filter.getUuid(),false);
			return new ObjectWebDataservice(services == null ? new ArrayList<>() : services);
		}
		DataSvcContext context = new DataSvcContext();
		context.setApplication(filter.getValue());
		logger.debug("Remote service {} is executing from {} application.", filter.getUuid(), filter.getValue());
		// The remote result is a map keyed by service uuid. Only the entry under this dimension's
		// uuid is returned. A null or empty map, or one without that key, yields an empty list.
		Map<String,Object> services = action.serviceExecute(filter.getUuid(), context);
		logger.debug("Result found : {}",services);
		if (!CollectionUtils.isEmpty(services) && services.containsKey(filter.getUuid())) {
			return new ObjectWebDataservice(services.get(filter.getUuid()));
		}
		return new ObjectWebDataservice(new ArrayList<>());
	}
}
