/*
 * Base for IoT device data services: it resolves the calling firm and device from the apikey
 * header or parameter, then passes the device to a subclass. loadSubfirm first tries the proxy
 * management lookup by API key when the firm prefix is a local context, and otherwise falls back
 * to the normal subfirm loading. service finds the device and calls the abstract device-level
 * service only when a device exists. Both overrides are final, so subclasses plug in only through
 * the device-level method.
 */
package com.inet.xportal.module.web.plugin.dataservice;

import com.inet.xportal.cloud.bo.CloudServiceConfigBO;
import com.inet.xportal.module.web.bo.IoTClientBO;
import com.inet.xportal.module.web.model.FirmInformation;
import com.inet.xportal.module.web.model.IoTClient;
import com.inet.xportal.module.web.util.FirmServiceUtil;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.HttpRequestUtil;
import com.inet.xportal.web.util.SecurityUtil;

import java.util.Map;

import javax.inject.Inject;

import org.apache.shiro.util.StringUtils;

public abstract class CloudIoTAbstraction extends PluginSubfirmAbstraction {

	@Inject
	protected IoTClientBO thingBO;

	@Inject
	protected CloudServiceConfigBO configBO;
	
	@Override
	protected final SubFirmProfile loadSubfirm(SiteDataModel siteData, String alias, AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
		String subfirmPrefix = getFirmPrefix(action);
		if (WebContext.INSTANCE.cache().localContext(subfirmPrefix)) {
			String apiKey = HttpRequestUtil.getHeaderOrParam(action.getHttpServletRequest(), "apikey");
			// IF LOCAL CONTEXT IS INTEGRATED WITH PROXY MANAGEMENT SYSTEM
			try {
				FirmInformation firm = utilBO.proxyMngm().organization(siteData, apiKey);
				if (firm != null) {
					return FirmServiceUtil.copy2Subfirm(firm);
				}
			} catch (Throwable t) {
				logger.debug("Proxy load fail.", t);
			}
		}
		return utilBO.loadSubfirm(siteData, subfirmPrefix, "", alias, action, params);
	}

	@Override
	protected final WebDataService service(SiteDataModel siteData, SubFirmProfile subfirm, AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
		String apiKey = HttpRequestUtil.getHeaderOrParam(action.getHttpServletRequest(), "apikey");
		String organId = FirmServiceUtil.getOrganId(siteData, subfirm);
		IoTClient device = null; 
		if (StringUtils.hasLength(organId) && organId.equals(apiKey)) {
			device = thingBO.loadByKey(organId, apiKey);
		} else {
			device = thingBO.loadByKey(SecurityUtil.getPrincipal(), apiKey);
		}
		logger.debug("Thing found : {}", device);
		if (device != null) {
			return service(siteData, subfirm, device, action, params);
		} else {
			return new ObjectWebDataservice(new IoTClient());
		}
	}
	
	/**
	 * Handles the request for a resolved device. It is only called with a non-null device.
	 */
	protected abstract WebDataService service(SiteDataModel siteData, SubFirmProfile subfirm, IoTClient device, AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException;
}
