/*
 * Reads the client and service settings stored under the "cloud-mercury-config" key, and loads
 * them from "cloud-mercury.properties" when the object is built. Each getter reads one property
 * and returns its default when the property is absent. The default is HTTPS for the protocol, 10
 * connections, 3 error retries, "iDesk" as the application, and an empty string for the endpoint,
 * key and secret.
 */
package com.inet.xportal.module.web.bo;

import com.inet.xportal.nosql.web.bo.AbstractBaseConfigBO;
import com.inet.xportal.nosql.web.bo.AbstractPairValueBO;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.util.XParamUtils;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

@Named("CloudMercuryBO")
@Singleton
public class CloudMercuryBO extends AbstractBaseConfigBO {

	public static final String CLOUD_MERCURY_KEY = "cloud-mercury-config";

	@Inject
	protected CloudMercuryBO(@ContentContext(context = "CloudPairValue") AbstractPairValueBO bo) {
		super(bo);

		// Runs in the constructor, so the settings are loaded before any getter can be called.
		super.init(CLOUD_MERCURY_KEY, "cloud-mercury.properties");
	}

	public String getProperty(String key, String def) {
		return super.getProperty(CLOUD_MERCURY_KEY, key, def);
	}

	public String getProtocol() {
		return getProperty("client.protocol", "HTTPS");
	}

	public int getMaxConnect() {
		// The stored text is turned into an int by XParamUtils.getInteger, as it is for the error
		// retry count.
		return XParamUtils.getInteger(getProperty("client.max-connection", "10"));
	}

	public int getErrorRetry() {
		return XParamUtils.getInteger(getProperty("client.max-error-retry", "3"));
	}

	public String getApplication() {
		return getProperty("client.application", "iDesk");
	}

	public String getEndpoint() {
		return getProperty("service.endpoint", "");
	}

	public String getAPIKey() {
		return getProperty("service.key", "");
	}

	public String getSecret() {
		return getProperty("service.secret", "");
	}
}
