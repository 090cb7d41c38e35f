/*
 * Base for dimension filters that list the distinct values of one dimension of an OLAP datasource.
 * The subclass supplies an analytics type. From it, datasource() picks the datasource name, which
 * then selects the attribute's dimension list. The requested "dimension" parameter must name one
 * of those dimensions. Any other known dimension that appears in the request becomes a filter. The
 * query then runs with a time range, a page size, the organization and an optional application.
 */
package com.inet.xportal.thesis.biolap.filter;

import com.inet.xportal.module.web.util.FirmServiceUtil;
import com.inet.xportal.nosql.web.data.PairValueDTO;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.thesis.biolap.data.FilterValue;
import com.inet.xportal.thesis.biolap.dataservice.DimensionFilterAbstraction;
import com.inet.xportal.thesis.bo.OlapAttributeBO;
import com.inet.xportal.thesis.bo.OlapQueryBO;
import com.inet.xportal.thesis.bo.SupervisorSubmitBO;
import com.inet.xportal.thesis.model.OlapAttribute;
import com.inet.xportal.thesis.model.SupervisorSubmit;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.util.XParamUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.apache.shiro.util.StringUtils;

public abstract class DimensionBIAbstraction extends DimensionFilterAbstraction {

	@Inject
	private OlapQueryBO queryBO;
	@Inject
	private SupervisorSubmitBO submitBO;
	@Inject
	private OlapAttributeBO attributeBO;

	/**
	 * The key used to look up the supervisor submit and, as a fallback, the datasource name.
	 */
	protected abstract String getAnalyticsType();

	private String getApplication(AbstractBaseAction action, Map<String, Object> param) throws WebOSBOException {
		return XParamUtils.getString("application", param, "");
	}

	private long getFrom(AbstractBaseAction action, Map<String, Object> param, long defaultTime)
			throws WebOSBOException {
		// When "fromTime" is absent the caller's default is used. Zero or a negative value,
		// whether given or defaulted, adds a violation and throws.
		long fromTime = XParamUtils.getLong("fromTime", param, defaultTime);
		if (fromTime <= 0) {
			logger.error("From time is required.");
			action.getViolation().add(new ViolationDTO("FROM_TIME", "FROM_TIME",
					1, "FROM_TIME_MISSED"));
			throw new WebOSBOException("Bad request!");
		}
		return fromTime;
	}

	private long getTo(AbstractBaseAction action, Map<String, Object> param, long defaultTime)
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

	/**
	 * An unknown analytics type gives an empty list, which makes getDimension reject any requested
	 * dimension.
	 */
	private final List<PairValueDTO> dimensions(String analyticsType) {
		OlapAttribute attribute = attributeBO.loadByName(analyticsType);
		if (attribute != null) {
			return attribute.getDimension();
		}
		return new ArrayList<PairValueDTO>();
	}

	private final PairValueDTO getDimension(List<PairValueDTO> dimension, AbstractBaseAction action,
			Map<String, Object> param) throws WebOSBOException {
		String dimensionKey = XParamUtils.getString("dimension", param);
		if (!StringUtils.hasLength(dimensionKey)) {
			logger.error("Dimension is required.");
			action.getViolation().add(new ViolationDTO("DIMENSION", "DIMENSION",
					1, "DIMENSION_MISSED"));
			throw new WebOSBOException("Bad request!");
		}
		// The probe object carries only the name, so indexOf finds an entry only if PairValueDTO
		// equality takes the name into account.
		PairValueDTO pair = new PairValueDTO();
		pair.setName(dimensionKey);
		int index = dimension.indexOf(pair);
		if (index < 0) {
			logger.error("Dimension {} is not found.", dimensionKey);
			action.getViolation().add(new ViolationDTO("DIMENSION", "DIMENSION",
					1, "DIMENSION_NOT_FOUND"));
			throw new WebOSBOException("Bad request!");
		}
		return dimension.get(index);
	}

	private Map<String, List<String>> filterParam(List<PairValueDTO> dimension, AbstractBaseAction action,
			Map<String, Object> param) throws WebOSBOException {
		final Map<String, List<String>> filters = new HashMap<>();
		// Only names from the attribute's dimension list are read from the request, so other
		// parameters never become filters. The requested dimension itself is included when it
		// carries a value.
		for (PairValueDTO pair : dimension) {
			if (param.containsKey(pair.getName())) {
				String filter = XParamUtils.getString(pair.getName(), param);
				// Empty values are skipped. A value such as "north,south" becomes the list
				// ["north", "south"].
				if (StringUtils.hasLength(filter)) {
					filters.put(pair.getName(), Arrays.asList(filter.split(",")));
				}
			}
		}
		return filters;
	}
	
	private String datasource() {
		SupervisorSubmit submit = submitBO.loadByAnalyticType(getAnalyticsType());
		if (submit != null) {
			// A submit that has no "datasource" attribute falls back to the analytics type, so the
			// result is never empty unless the type itself is.
			String datasource = submit.getAttribute().getString("datasource");
			return (StringUtils.hasLength(datasource))?datasource:getAnalyticsType();
		}
		return getAnalyticsType();
	}

	@Override
	protected final List<FilterValue> filterDimension(SiteDataModel data, SubFirmProfile firm, AbstractBaseAction action,
			Map<String, Object> param) throws WebOSBOException {
		String datasource = datasource();
		final List<PairValueDTO> dimensions = dimensions(datasource);
		final PairValueDTO dimension = getDimension(dimensions, action, param);
		// fromTime defaults to 1 and toTime to the current time, so with neither parameter the
		// query covers everything up to now. A null result becomes an empty list.
		List<FilterValue> list = queryBO.filterDimension(datasource, getFrom(action, param, 1),
				getTo(action, param, System.currentTimeMillis()), dimension.getName(), getPageSize(param),
				Arrays.asList(FirmServiceUtil.getOrganId(data, firm)), getApplication(action, param),
				filterParam(dimensions, action, param));
		return (list != null) ? list : new ArrayList<FilterValue>();
	}

}
