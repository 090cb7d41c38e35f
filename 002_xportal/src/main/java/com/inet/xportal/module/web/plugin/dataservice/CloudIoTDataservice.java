/*
 * Registers the calling IoT client on the "iot/subscriber" POST page. It stamps the client with
 * this host's address and a position, saves it with thingBO, then fills in connection settings
 * read from configuration and returns the client as JSON.
 */
package com.inet.xportal.module.web.plugin.dataservice;

import com.inet.xportal.module.web.model.IoTClient;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Named;

/**
 * IoT home service.
 * 
 * 
 */
@Named("iotsubscriber")
@XPortalDataService(roles = "$community", description = "IoT service")
@XPortalPageRequest(uri = "iot/subscriber", inherit = true, postMethod = true, result = "json-xstream")
public class CloudIoTDataservice extends CloudIoTAbstraction {

	/**
	 * 
	 * @see com.inet.xportal.module.web.plugin.dataservice.CloudIoTAbstraction#service(com.inet.xportal.nosql.web.model.SiteDataModel,
	 *      com.inet.xportal.nosql.web.model.SubFirmProfile,
	 *      com.inet.xportal.module.web.model.IoTClient,
	 *      com.inet.xportal.web.action.AbstractBaseAction, java.util.Map)
	 */
	@Override
	protected final WebDataService service(SiteDataModel site,
			SubFirmProfile profile, IoTClient client,
			AbstractBaseAction action, Map<String, Object> parameter)
			throws WebOSBOException {
		// Latitude and longitude come from the request parameters, falling back to the action's
		// location when either is absent.
		client.setProcessHost(WebContext.INSTANCE.hostAddress());
		client.setLatitude(XParamUtils.getFloat("latitude", parameter,
				action.getLocation().latitude));
		client.setLongitude(XParamUtils.getFloat("longitude", parameter,
				action.getLocation().longitude));
		// The client is saved before the port, host and prefix below are set, so those three
		// fields are assigned after the update call.
		thingBO.update(client.getUuid(), client);
		// The port defaults to 8883 when "cloud.iot.port" is not configured, and the host defaults
		// to an empty string.
		client.setVertxPort(XParamUtils.getInteger(configBO.getProperty(
				"cloud.iot.port", "8883")));
		client.setVertxHost(configBO.getProperty("cloud.iot.host", ""));
		// The prefix field receives the "cloud.iot.ssl" setting as a string, "false" by default.
		client.setVertxPrefix(configBO.getProperty("cloud.iot.ssl", "false"));
		return new ObjectWebDataservice(client);
	}
}
