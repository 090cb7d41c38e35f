/*
 * Mutable bean naming a device, application, service and method plus a key map; each accessor
 * reads or replaces one field without checks.
 */
package com.inet.xportal.module.web.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Discovery call to make when a device of an application reports data; dataMaps maps device data keys to parameter names.
 */
public class IoTThingLog {

	private String uuid;
	private String deviceId;
	private String application;
	private String service;
	private String method;
	/**
	 * Starts as an empty HashMap and getDataMaps hands out this same map, so entries can be added
	 * without calling setDataMaps; setting null removes that guarantee, and callers would then
	 * need a null check before reading keys.
	 */
	private Map<String, String> dataMaps = new HashMap<>();

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getApplication() {
		return application;
	}

	public void setApplication(String application) {
		this.application = application;
	}

	public String getService() {
		return service;
	}

	public void setService(String service) {
		this.service = service;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public Map<String, String> getDataMaps() {
		return dataMaps;
	}

	public void setDataMaps(Map<String, String> dataMaps) {
		this.dataMaps = dataMaps;
	}

}
