/*
 * Records the device type of a request-analysis message as a device statistic and stores it
 * through the device statistics business object. A message without a device type produces null, so
 * the base class saves nothing.
 */
package com.inet.xportal.analysis.web.strategy;

import com.inet.xportal.analysis.web.bo.DeviceStatiticsBO;
import com.inet.xportal.analysis.web.model.DeviceStatitics;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.message.RequestAnalysisMessage;

import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

@Named("DeviceAnalytics")
public class DeviceAnalytics extends StatiticsAbstraction<DeviceStatitics> {

	@Override
	protected DeviceStatitics matched(RequestAnalysisMessage message) {
		if (StringUtils.hasLength(message.getDeviceType())) {
			DeviceStatitics statitics = new DeviceStatitics();
			statitics.setDevice(message.getDeviceType());
			return statitics;
		}
		return null;
	}

	@Override
	protected void save(DeviceStatitics statitics) {
		WebContext.INSTANCE.cache().getBean(DeviceStatiticsBO.class)
				.add(statitics);
	}

}
