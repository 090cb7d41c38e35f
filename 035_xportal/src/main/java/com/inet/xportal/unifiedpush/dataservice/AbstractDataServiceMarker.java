/*
 * Shared base for the push data services. It reads the configured domain and context pair, finds
 * the client application registered for it, and then finds the API key pair that application holds
 * for the current principal. Each loader calls the one before it and returns null as soon as a
 * step yields nothing, so subclasses only have to test the final result. The injected business
 * objects are shared by every subclass. queryFriend is a separate lookup of the accounts in the
 * same firms as a given username.
 */
package com.inet.xportal.unifiedpush.dataservice;

import com.inet.xportal.cloud.bo.ClientApplicationBO;
import com.inet.xportal.cloud.bo.ClientPairKeyBO;
import com.inet.xportal.cloud.model.ClientApplication;
import com.inet.xportal.nosql.web.model.ClientPairKey;
import com.inet.xportal.nosql.web.bo.AccountBO;
import com.inet.xportal.unifiedpush.bf.UnifiedPushConfigBF;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.util.SecurityUtil;

import java.util.List;

import javax.inject.Inject;

import org.apache.shiro.util.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractDataServiceMarker extends DataServiceMarker {

	protected static final Logger logger = LoggerFactory.getLogger(AbstractDataServiceMarker.class);

	@Inject
	protected ClientPairKeyBO oauthBO;

	@Inject
	protected ClientApplicationBO applBO;

	@Inject
	protected UnifiedPushConfigBF pushBO;

	@Inject
	protected AccountBO accountBO;

	/**
	 * Get domain and context
	 * 
	 * @return String array. [0] domain; [1] context
	 */
	protected String[] loadContext() {
		String[] context = pushBO.getAppContext();
		// Null is returned unless the configured pair has exactly two entries, so callers can
		// index [0] and [1] without checking the length.
		if (context == null || context.length != 2) {
			return null;
		}
		return context;
	}

	protected ClientApplication loadApplication() {
		String[] context = loadContext();
		if (context == null) {
			return null;
		}
		// existedApplication takes the context first and the domain second, which is the reverse
		// of the array order.
		return applBO.existedApplication(context[1], context[0]);
	}

	protected ClientPairKey loadApiKey() {
		ClientApplication application = loadApplication();
		if (application == null) {
			return null;
		}
		logger.debug("Get API key {}", application.getUuid());
		// The lookup is keyed by both the application's uuid and the principal from SecurityUtil,
		// so the result depends on who is making the request.
		return oauthBO.loadByClientID(application.getUuid(), SecurityUtil.getPrincipal());
	}

	protected List<String> queryFriend(String acount) {
		List<String> firms = accountBO.firmByUsername(acount);
		// A user with no firms yields null rather than an empty list, so callers must check for
		// null.
		if (CollectionUtils.isEmpty(firms)) {
			return null;
		}
		return accountBO.queryByFirmContext(firms);
	}

}
