/*
 * Stores IoT client credentials in the "cloud-iot-client" collection and declares that the
 * "devices" child is converted as IoTDevice. matched resolves a key and secret pair to an identity
 * triple of user, organization and web context, using FirmInformationBO when the client is the
 * organization itself.
 */
package com.inet.xportal.module.web.bo;

import com.inet.xportal.module.web.data.IoTDevice;
import com.inet.xportal.module.web.model.FirmInformation;
import com.inet.xportal.module.web.model.IoTClient;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

@Named("IoTClientBO")
public class IoTClientBO extends MagicContentBO<IoTClient> implements BeanInitiateInvoke {

	/**
	 * Filled once by the static block below and returned by childrenConvertMap.
	 */
	private static final Map<String, Class<?>> children = new HashMap<>();

	@Inject
	protected IoTClientBO(@ContentContext(context = "CloudMngm") MagicContentBF bf) {
		super(bf, "cloud-iot-client");
	}
	
	static {
		children.put("devices", IoTDevice.class);
	}
	
	protected Map<String, Class<?>> childrenConvertMap() {
		return children;
	}
	
	/**
	 * Looks up the client whose apikey equals secret and whose stored secret equals digestSecret.
	 * When clientId differs from organId, clientId is the first element. Otherwise the firm's
	 * username is used. Returns null when no client matches or when the firm has no username.
	 */
	public String[] matched(FirmInformationBO firmBO, String secret, String digestSecret) {
		IoTClient client  = super.load(new QueryImpl().field("apikey").equal(secret).field("secret").equal(digestSecret));
		if(client != null) {
			if(client.getClientId().equals(client.getOrganId()) == false) {
				return new String[] {client.getClientId(), client.getOrganId(), WebContext.INSTANCE.cache().getWebContext() };
			} else {			
				FirmInformation firm = firmBO.loadByOrganId(client.getOrganId());
				if(firm != null && StringUtils.hasLength(firm.getUsername())) {
					return new String[] {firm.getUsername(), client.getOrganId(), WebContext.INSTANCE.cache().getWebContext() };
				}
			}
		}
		return null;
	}
		
	/**
	 * organID is matched against clientId and deviceID against apikey.
	 */
	public IoTClient loadByKey(String organID, String deviceID) throws WebOSBOException {
		return super.load(new QueryImpl().field("clientId").equal(organID).field("apikey").equal(deviceID));
	}
		
	@Override
	public void init() {
		super.ensureIndex("clientId");
		super.ensureIndex("clientId,apikey");
		super.ensureIndex("secret,apikey");
	}
	
	@Override
	protected Class<IoTClient> getClassConvetor() {
		return IoTClient.class;
	}

}
