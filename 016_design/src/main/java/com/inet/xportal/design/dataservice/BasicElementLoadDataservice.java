/*
 * Loads a single basic element by the uuid in the element request parameter and returns it wrapped
 * in an ObjectWebDataservice. A missing or empty parameter is logged and rejected with
 * WebOSBOException before BasicElementBO is called.
 */
package com.inet.xportal.design.dataservice;

import com.inet.xportal.design.bo.BasicElementBO;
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
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Load basic element.
 * 
 *
 */
@Named("designbasicelementload")
@XPortalDataService(roles = "$firm_designer", description = "Element service")
@XPortalPageRequest(uri = "design/element/load", inherit = true, result = "json-xstream")
public class BasicElementLoadDataservice extends DataServiceMarker {

	/**
	 * The logger.
	 */
	private static final Logger logger = LoggerFactory.getLogger(BasicElementLoadDataservice.class);

	/**
	 * Basic element business object.
	 */
	@Inject
	private BasicElementBO elementBO;

	@Override
	protected WebDataService service(final AbstractBaseAction action, final Map<String, Object> params)
		throws WebOSBOException {
		String uuid = XParamUtils.getString("element", params);
		// Shiro's StringUtils.hasLength is false for both null and an empty string, so either case
		// ends at this check.
		if (!StringUtils.hasLength(uuid)) {
			/* bad request */
			logger.error("The element is required.");
			throw new WebOSBOException("Bad request!");
		}
		// The load result is not checked here, so an unknown uuid is not rejected: whatever load
		// returns for it is wrapped and sent back.
		return new ObjectWebDataservice(elementBO.load(uuid));
	}
}
