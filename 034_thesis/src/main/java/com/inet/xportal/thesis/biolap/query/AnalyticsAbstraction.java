/*
 * Narrows the organization's list of allowed datasources down to the one the request names in
 * "analytics". It then hands that single datasource to the subclass. It also offers helpers that
 * read the analytics attribute's measures, dimensions and expressions, which all return empty
 * collections when the attribute is unknown. Further helpers validate the request's time range and
 * application parameters.
 */
package com.inet.xportal.thesis.biolap.query;

import com.inet.xportal.nosql.web.data.PairValueDTO;
import com.inet.xportal.thesis.bo.OlapAttributeBO;
import com.inet.xportal.thesis.model.OlapAttribute;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

public abstract class AnalyticsAbstraction extends AnalyticsBase {

	@Inject
	private OlapAttributeBO attributeBO;

	protected final Map<String, String> measures(String analyticsType) {
		OlapAttribute attribute = attributeBO.loadByName(analyticsType);
		if (attribute != null) {
			return attribute.getMeasure();
		}
		return new HashMap<String, String>();
	}

	protected final List<PairValueDTO> dimensions(String analyticsType) {
		OlapAttribute attribute = attributeBO.loadByName(analyticsType);
		if (attribute != null) {
			return attribute.getDimension();
		}
		return new ArrayList<PairValueDTO>();
	}

	/**
	 * Changes the given dimension in place and returns the same object. If its value names a
	 * datasource outside the allowed list, the value and uuid are cleared. For example, value
	 * "sales" with datasources ["hr"] ends up with value "". Empty values and "CLOUD-MNGM"
	 * (matched in any case) are left unchanged.
	 */
	protected final PairValueDTO dimensionFilter(PairValueDTO dimension, List<String> datasources) {
		if (StringUtils.hasLength(dimension.getValue()) && !"CLOUD-MNGM".equalsIgnoreCase(dimension.getValue())) {
			if (!datasources.contains(dimension.getValue())) {
				dimension.setValue("");
				dimension.setUuid("");
			}
		}
		return dimension;
	}

	protected final List<String> expressions(String analyticsType) {
		OlapAttribute attribute = attributeBO.loadByName(analyticsType);
		if (attribute != null) {
			return attribute.getExpression();
		}
		return new ArrayList<String>();
	}

	protected final String getApplication(AbstractBaseAction action, Map<String, Object> param)
			throws WebOSBOException {
		return XParamUtils.getString("application", param, "");
	}

	protected final long getFrom(AbstractBaseAction action, Map<String, Object> param, long defaultTime)
			throws WebOSBOException {
		// A missing "fromTime" takes defaultTime. A result of zero or less adds a FROM_TIME
		// violation before throwing.
		long fromTime = XParamUtils.getLong("fromTime", param, defaultTime);
		if (fromTime <= 0) {
			logger.error("From time is required.");
			action.getViolation().add(new ViolationDTO("FROM_TIME", "FROM_TIME",
					1, "FROM_TIME_MISSED"));
			throw new WebOSBOException("Bad request!");
		}
		return fromTime;
	}

	protected final long getTo(AbstractBaseAction action, Map<String, Object> param, long defaultTime)
			throws WebOSBOException {
		long toTime = XParamUtils.getLong("toTime", param, defaultTime);
		if (toTime <= 0) {
			logger.error("To time is required.");
			action.getViolation().add(new ViolationDTO("TO_TIME", "TO_TIME",
					1, "TO_TIME_MISSED"));
			throw new WebOSBOException("Bad request!");
		}
		return toTime;
	}

	protected String getServiceType(List<String> datasources, AbstractBaseAction action, Map<String, Object> param)
			throws WebOSBOException {
		String analyticsType = XParamUtils.getString("analytics", param);
		// The requested type must be one of the organization's datasources. This stops a caller
		// from querying a datasource outside its own list.
		if (!StringUtils.hasLength(analyticsType) || !datasources.contains(analyticsType)) {
			logger.error("Service type is not found.");
			action.getViolation().add(new ViolationDTO("SERVICE_TYPE", "SERVICE_TYPE",
					1, "SERVICE_TYPE_MISSED"));
			throw new WebOSBOException("Bad request!");
		}
		return analyticsType;
	}

	@Override
	protected final WebDataService service(String organId, List<String> datasources, List<String> applications,
			AbstractBaseAction action, Map<String, Object> param) throws WebOSBOException {
		// A null or empty list is rejected here before the type check, so the violation names the
		// missing datasources instead of an unknown service type.
		if (CollectionUtils.isEmpty(datasources)) {
			logger.error("Organization {} has no datasource for this request.", organId);
			action.getViolation().add(new ViolationDTO("DATASOURCE", "DATASOURCE",
					1, "DATASOURCE_EMPTY"));
			throw new WebOSBOException("Bad request!");
		}
		String datasource = getServiceType(datasources, action, param);
		return service(organId, datasource, applications, action, param);
	}

	/**
	 * Receives a datasource already checked by getServiceType.
	 */
	protected abstract WebDataService service(String organId, String datasource, List<String> applications,
			AbstractBaseAction action, Map<String, Object> param) throws WebOSBOException;

}
