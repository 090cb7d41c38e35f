/*
 * Handles a POST to the "iot/action" page by forwarding a command to one device of the IoT client
 * that sent the request. It first checks that the client exists, has devices and a token, that a
 * device id was given, and that the device belongs to the client. It then gathers every request
 * parameter whose name starts with the device id into a command map. A non-empty map is handed to
 * a new AckMessageImpl, with the device id added to its alias list. Every path returns the client
 * wrapped for JSON output.
 */
package com.inet.xportal.module.web.plugin.dataservice;

import com.inet.xportal.module.web.data.IoTDevice;
import com.inet.xportal.module.web.model.IoTClient;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.protocol.impl.AckMessageImpl;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

/**
 * IoT Device Actions service.
 * 
 * 
 */
@Named("iotaction")
@XPortalDataService(roles = "$community", description = "IoT service")
@XPortalPageRequest(uri = "iot/action", inherit = true, postMethod = true, result = "json-xstream")
public class CloudIoTActionDataservice extends CloudIoTAbstraction {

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
		// The device object is built only so its id can be matched against the client's devices
		// through contains, which relies on IoTDevice's equality.
		IoTDevice device = new IoTDevice();
		device.setDeviceId(XParamUtils.getString("deviceId", parameter, ""));
		// If any check fails, nothing is sent, but the method still returns the client (which may
		// be null) rather than raising an error.
		if ((client == null || CollectionUtils.isEmpty(client.getDevices())
				|| !StringUtils.hasLength(device.getDeviceId())
				|| !StringUtils.hasLength(client.getTokenID()) || !client
				.getDevices().contains(device))) {
			this.logger.debug("Command is not sent due to invalidate parameters.");
			return new ObjectWebDataservice(client);
		}
		Map<String, String> command = new HashMap<String, String>();
		// Example: with deviceId "d1", a parameter "d1led" with value 1 becomes command entry
		// "led" -> "1". Parameters without the prefix are skipped, and so are null values.
		for (String key : parameter.keySet()) {
			if (key.startsWith(device.getDeviceId())) {
				Object value = parameter.get(key);
				if (value != null) {
					command.put(
							key.substring(device.getDeviceId().length()),
							XParamUtils.getString(value));
				}
			}
		}
		// No message is built when no parameter carried the device prefix.
		if (!command.isEmpty()) {
			this.logger.debug("Command is sent.");
			new AckMessageImpl(
					WebContext.INSTANCE.cache().getApplication(),
					client.getTokenID(),
					client.getClientId(),
					command,
					0L)
					.getAlias().add(device.getDeviceId());
		}
		return new ObjectWebDataservice(client);
	}
}
