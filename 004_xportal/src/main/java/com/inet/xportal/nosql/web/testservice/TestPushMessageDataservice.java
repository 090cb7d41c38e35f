/*
 * Sends a fixed push notification to one receiver and reports success. The request's "receiver"
 * parameter becomes the message alias and the current principal is the sender. The payload carries
 * fixed alert and content texts and is handed to the injected push API.
 */
package com.inet.xportal.nosql.web.testservice;

import com.inet.xportal.protocol.impl.AckMessageImpl;
import com.inet.xportal.unifiedpush.api.PushMessageAPI;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

@Named("testpushmessage")
@XPortalDataService(roles = { "$firm_user" }, description = "Theme load service")
@XPortalPageRequest(uri = "push/message/test", result = "json-xstream")
public class TestPushMessageDataservice extends DataServiceMarker {
	
	// Push delivery client supplied by injection and used only in service.
	@Inject
	private PushMessageAPI pushAPI;
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
		Map extras = new HashMap<>();
		extras.put("alert", "hello!");
		extras.put("content", "hello!");
		// The last argument is the current time in epoch milliseconds.
		AckMessageImpl pushmsg = new AckMessageImpl("iChat", SecurityUtil.getPrincipal(), "Example Corp", extras, new Date().getTime());
		pushmsg.getAlias().add(XParamUtils.getString("receiver", params));
		pushAPI.notify(pushmsg);
		// The response is the literal SUCCESS once notify returns; an exception from notify
		// propagates instead.
		return new ObjectWebDataservice("SUCCESS");
	}
}
