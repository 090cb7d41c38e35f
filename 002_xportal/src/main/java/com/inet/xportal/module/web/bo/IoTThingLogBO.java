/*
 * Stores forwarding rules in the "cloud-things-log" collection, each naming a device, an
 * application, a service and a method. transfer reshapes incoming device data using the thing's
 * elements and the rule's data maps, then calls the named remote method through RpcDiscoveryBO.
 * Only rules whose application is among the organization's applications from AppRedirectBO are
 * used.
 */
package com.inet.xportal.module.web.bo;

import com.inet.xportal.module.web.model.IoTClient;
import com.inet.xportal.module.web.model.IoTThing;
import com.inet.xportal.module.web.model.IoTThingLog;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.bo.RpcDiscoveryBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.web.json.JsonDTOFactory;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import net.sf.json.JSONObject;

import org.apache.shiro.util.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named("IoTThingLogBO")
public class IoTThingLogBO extends MagicContentBO<IoTThingLog> implements BeanInitiateInvoke {
	
	private static final Logger logger = LoggerFactory.getLogger(IoTThingLogBO.class);

	@Inject
	private RpcDiscoveryBO dicoveryBO;
	
	@Inject
	private AppRedirectBO appBO;
	
	@Inject
	protected IoTThingLogBO(@ContentContext(context = "CloudMngm") MagicContentBF bf) {
		super(bf, "cloud-things-log");
	}

	public SearchDTO<IoTThingLog> queryByDevice(String deviceID) throws WebOSBOException {
		return super.query(new QueryImpl().field("deviceId").equal(deviceID));
	}
	
	
	/**
	 * Does nothing when the organization has no applications or no rule matches. Each matching
	 * rule gets its own remote call.
	 */
	public void transfer(IoTClient client, IoTThing thing, JSONObject contains) {
		List<String> apps = appBO.applications(client.getOrganId());
		if(!CollectionUtils.isEmpty(apps)) {
			SearchDTO<IoTThingLog> logs = super.query(new QueryImpl().field("deviceId").equal(thing.getDeviceId()).field("application").in(apps));
			if(logs != null && logs.getTotal() > 0) {
				for(IoTThingLog l : logs.getItems()) {
					transfer(client, thing, l, contains);
				}
			}
		}
	}
	
	/**
	 * For each element key of the thing that also appears in the rule's data map, eval runs on
	 * contains with the element value and the mapped value, and the factory it returns carries
	 * into the next step. Keys found on only one side are skipped. The remote method receives the
	 * organId, the deviceId and the built JSON object.
	 */
	private void transfer(IoTClient client, IoTThing thing, IoTThingLog log, JSONObject contains) {
		try {
			logger.debug("Transfer data from {}", contains);
			JsonDTOFactory json = JsonDTOFactory.builder().build();
			Map<String, String> attrs = thing.getElements();
			Map<String, String> maps = log.getDataMaps();
			for(String as : attrs.keySet()) {
				if(maps.containsKey(as)) {
					json = json.eval(contains, attrs.get(as), maps.get(as));
				}
			}
			
			JSONObject data = json.getNode(JSONObject.class);
			logger.debug("Transfer data of {} device with contain {}", thing.getDeviceId(), data);
			
			dicoveryBO.invoke(client.getFirmPrefix(), log.getApplication(), log.getService(), log.getMethod(), new Object[] {client.getOrganId() ,thing.getDeviceId(), data});
		} catch (Throwable e) {
			logger.warn("Data {} was updated fail.", contains, e);
		}
	}
	
	@Override
	public void init() {
		super.ensureIndex("deviceId");
		super.ensureIndex("deviceId,application");
	}
	
	@Override
	protected Class<IoTThingLog> getClassConvetor() {
		return IoTThingLog.class;
	}

}
