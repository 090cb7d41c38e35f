/*
 * Persists DeviceStatitics records in the analysis-device-statitics collection and, on bean
 * initiation, ensures indexes on trackId, device and the two together.
 */
package com.inet.xportal.analysis.web.bo;

import com.inet.xportal.analysis.web.model.DeviceStatitics;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;

import javax.inject.Inject;
import javax.inject.Named;

@Named("DeviceStatiticsBO")
public class DeviceStatiticsBO extends MagicContentBO<DeviceStatitics> implements BeanInitiateInvoke {

	@Inject
	@SuppressWarnings("unused")
	protected DeviceStatiticsBO(@ContentContext(context = "CloudAnalytics") MagicContentBF bf) {
		super(bf, "analysis-device-statitics");
	}

	@Override
	public void init() {
		ensureIndex("trackId");
		ensureIndex("device");
		// Serves filters that pin both a trackId and a device in one lookup, while the
		// single-field keys serve either alone.
		ensureIndex("trackId,device");
	}

	@Override
	protected Class<DeviceStatitics> getClassConvetor() {
		return DeviceStatitics.class;
	}

}
