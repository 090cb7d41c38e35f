/*
 * Lists the pair-value records stored under one reference name taken from the request.
 */
package com.inet.xportal.nosql.web.admservice;

import com.inet.xportal.nosql.web.bo.PairValueBO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

@Named("pvaluelist")
@XPortalDataService(roles="$firm_admin", description="PairValue list service")
@XPortalPageRequest(uri="system/pvalue/list", result="json-xstream")
public class PairValueListDataservice extends DataServiceMarker {

	@Inject
	private PairValueBO pvalueBO;

	@Override
	protected WebDataService service(AbstractBaseAction action, Map<String, Object> map) throws WebOSBOException {
		// When the "ref" parameter is missing or empty, the query falls back to the reference
		// "__inet_icloud", so a call without it still gets a result instead of an error. Any other
		// value is passed to pvalueBO.query exactly as given.
		String refName = XParamUtils.getString("ref", map);
		if (!StringUtils.hasLength(refName)) {
			refName = "__inet_icloud";
		}
		return new ObjectWebDataservice(pvalueBO.query(refName));
	}
}
