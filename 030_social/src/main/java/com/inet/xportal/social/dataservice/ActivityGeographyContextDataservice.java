/*
 * Looks up geographic coordinates for an application context. It asks each ServiceGeography
 * implementation supplied by the scanner base class in turn, passing the site id and the
 * "application" and "contextID" request parameters. The first non-empty array is returned;
 * otherwise the result is an empty double array.
 */
package com.inet.xportal.social.dataservice;

import com.inet.xportal.common.ServiceGeography;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.dataservice.AbstractScannerDataservice;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.List;
import java.util.Map;

import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;

@Named("socialgeographycontext")
@XPortalDataService(description = "Social service")
@XPortalPageRequest(uri = "social/geographycontext", result = "json-xstream", inherit = true)
public class ActivityGeographyContextDataservice extends AbstractScannerDataservice<ServiceGeography> {

	@Override
	protected WebDataService service(final List<ServiceGeography> services, final AbstractBaseAction action,
			final Map<String, Object> params) throws WebOSBOException {
		// With no implementations found, an empty array is returned rather than null, so the JSON
		// result always holds an array.
		if (CollectionUtils.isEmpty(services)) {
			return new ObjectWebDataservice(new double[] {});
		}
		for (ServiceGeography geography : services) {
			final double[] geographic = geography.geography(action.getSiteID(),
					XParamUtils.getString("application", params),
					XParamUtils.getString("contextID", params));
			// A null or zero-length result from one implementation passes the lookup on to the
			// next one.
			if (geographic != null && geographic.length > 0) {
				return new ObjectWebDataservice(geographic);
			}
		}
		return new ObjectWebDataservice(new double[] {});
	}

	@Override
	protected Class<ServiceGeography> serviceInterface() {
		return ServiceGeography.class;
	}
}
