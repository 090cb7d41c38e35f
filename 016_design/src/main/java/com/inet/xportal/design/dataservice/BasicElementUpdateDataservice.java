/*
 * Updates an existing basic element from the BasicElement model taken from the action. The
 * incoming uuid must have length and must match a stored element. Only content, group and style
 * are then copied onto the loaded element, which is passed to BasicElementBO's update and
 * returned. Each failure is logged and ends with WebOSBOException.
 */
package com.inet.xportal.design.dataservice;

import com.inet.xportal.design.bo.BasicElementBO;
import com.inet.xportal.design.model.BasicElement;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Update element.
 * 
 *
 */
@Named("designbasicelementupdate")
@XPortalDataService(roles = "$firm_designer", description = "Element service")
@XPortalPageRequest(uri = "design/element/update", inherit = true, transaction = true, 
	xssLevel = -1, result = "json-xstream")
public class BasicElementUpdateDataservice extends DataServiceMarker {

	/**
	 * The logger.
	 */
	private static final Logger logger = LoggerFactory.getLogger(BasicElementUpdateDataservice.class);

	/**
	 * Basic element business object.
	 */
	@Inject
	private BasicElementBO elementBO;

	@Override
	protected WebDataService service(final AbstractBaseAction action, final Map<String, Object> params)
		throws WebOSBOException {
		BasicElement element = action.getModel(BasicElement.class);
		if (!StringUtils.hasLength(element.getUuid())) {
			/* bad request */
			logger.error("The UUID is required.");
			throw new WebOSBOException("Bad request!");
		}
		// The stored copy is loaded so that every field not copied below keeps its saved value
		// rather than the one in the request.
		BasicElement saved = elementBO.load(element.getUuid());
		if (saved == null) {
			logger.error("The UUID {} is not found.", element.getUuid());
			throw new WebOSBOException("Bad request!");
		}
		saved.setContent(element.getContent());
		saved.setGroup(element.getGroup());
		saved.setStyle(element.getStyle());
		// The saved object, not the request model, is what update receives and what the response
		// carries; it is keyed by the request's uuid.
		elementBO.update(element.getUuid(), saved);
		return new ObjectWebDataservice(saved);
	}
}
