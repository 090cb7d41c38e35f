/*
 * Stores IoT things in the "cloud-iot-things" collection, where deviceId identifies a thing.
 */
package com.inet.xportal.module.web.bo;

import com.inet.xportal.module.web.model.IoTThing;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import javax.inject.Inject;
import javax.inject.Named;

@Named("IoTThingBO")
public class IoTThingBO extends MagicContentBO<IoTThing> implements BeanInitiateInvoke {

	@Inject
	protected IoTThingBO(@ContentContext(context = "CloudMngm") MagicContentBF bf) {
		super(bf, "cloud-iot-things");
	}
	
	/**
	 * Returns the uuid of a thing that already has this deviceId instead of inserting a second
	 * one. Otherwise it saves the new thing.
	 */
	public String add(IoTThing o) throws WebOSBOException {
		IoTThing tng = loadByDevice(o.getDeviceId());
		if(tng != null) {
			return tng.getUuid();
		}
		return super.add(o);
		
	}
	
	public IoTThing loadByDevice(String deviceID) throws WebOSBOException {
		return super.load(new QueryImpl().field("deviceId").equal(deviceID));
	}
	
	@Override
	public void init() {
		ensureIndex("deviceId");
	}
	
	@Override
	protected Class<IoTThing> getClassConvetor() {
		return IoTThing.class;
	}

}
