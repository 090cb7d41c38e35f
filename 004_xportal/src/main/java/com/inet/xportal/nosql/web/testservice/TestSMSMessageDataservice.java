/*
 * Sends a single SMS with the ACCOUNT-ACTIVATED letter template to a fixed phone number through
 * the injected LetterTemplateBO, passing fixed alert and content values, then returns SUCCESS. No
 * request parameter is read.
 */
package com.inet.xportal.nosql.web.testservice;

import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.bo.LetterTemplateBO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

@Named("smspushmessage")
@XPortalDataService(roles = { "$firm_user" }, description = "Theme load service")
@XPortalPageRequest(uri = "sms/message/test", result = "json-xstream")
public class TestSMSMessageDataservice extends DataServiceMarker {
	
	// Template business object, used here only for its SMS send method.
	@Inject
	private LetterTemplateBO smsAPI;
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
		Map extras = new HashMap<>();
		extras.put("alert", "hello!");
		extras.put("content", "hello!");
		// The cast gives the null first argument a static type, which fixes which smsNotify
		// signature the compiler binds to.
		smsAPI.smsNotify((SiteDataModel) null, "ACCOUNT-ACTIVATED", "0900000000", extras);
		return new ObjectWebDataservice("SUCCESS");
	}
}
