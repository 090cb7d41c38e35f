/*
 * Returns the message groups for one language as a list response, using the base language when the
 * language parameter is absent or empty.
 */
package com.inet.xportal.nosql.web.dataservice;

import com.inet.xportal.nosql.web.bo.MessageKeyBO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ListWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

/**
 * The Class MessageKeyGroupDataservice.
 */
@XPortalDataService(roles = "$firm_admin", description = "Resource Message service")
@XPortalPageRequest(uri = "messagekey/group", result = "json-xstream")
@Named("messagekeygroup")
public class MessageKeyGroupDataservice extends DataServiceMarker {

	/** The Constant BASE_LANGUAGE. */
	private static final String BASE_LANGUAGE = "vi";

	/** The message BO. */
	@Inject
	private MessageKeyBO messageBO;

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.inet.xportal.web.interfaces.DataServiceMarker#service(com.inet.
	 * xportal.web.action.AbstractBaseAction, java.util.Map)
	 */
	@Override
	protected WebDataService service(AbstractBaseAction action, Map<String, Object> invoker) throws WebOSBOException {
		String language = XParamUtils.getString("language", invoker);
		// hasLength treats null and empty strings alike, so both fall back to "vi".
		if (!StringUtils.hasLength(language)) {
			language = BASE_LANGUAGE;
		}
		// The grouping is done entirely by the BO; this service only picks the language and wraps
		// whatever list comes back.
		return new ListWebDataservice(messageBO.group(language));
	}
}
