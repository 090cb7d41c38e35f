/*
 * Deletes one basic element named by the element request parameter. It checks that the parameter
 * has length, loads the element through BasicElementBO, removes it by the same uuid and returns
 * the loaded object, so the caller gets back what was deleted. Each failed check logs an error and
 * throws WebOSBOException with the same message.
 */
package com.inet.xportal.design.dataservice;

import com.inet.base.util.StringUtils;
import com.inet.xportal.design.bo.BasicElementBO;
import com.inet.xportal.design.model.BasicElement;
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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Delete an element.
 * 
 *
 */
@Named("designbasicelementdelete")
@XPortalDataService(roles = "$firm_designer", description = "Element service")
@XPortalPageRequest(uri = "design/element/delete", inherit = true, transaction = true, result = "json-xstream")
public class BasicElementDeleteDataservice extends DataServiceMarker {

	/**
	 * The logger.
	 */
	private static final Logger logger = LoggerFactory.getLogger(BasicElementDeleteDataservice.class);

	/**
	 * Basic element business object.
	 */
	@Inject
	private BasicElementBO elementBO;

	@Override
	protected WebDataService service(final AbstractBaseAction action, final Map<String, Object> params)
		throws WebOSBOException {
		String uuid = XParamUtils.getString("element", params);
		if (!StringUtils.hasLength(uuid)) {
			/* bad request */
			logger.error("The element ID is required.");
			throw new WebOSBOException("Bad request!");
		}
		// Loading before removing makes an unknown uuid fail as a bad request, so remove is never
		// called for it.
		BasicElement element = elementBO.load(uuid);
		if (element == null) {
			/* bad request */
			logger.error("The element ID {} is not found.", uuid);
			throw new WebOSBOException("Bad request!");
		}
		elementBO.remove(uuid);
		// The element returned here is the object loaded before remove was called, and it is what
		// the response carries.
		return new ObjectWebDataservice(element);
	}
}
