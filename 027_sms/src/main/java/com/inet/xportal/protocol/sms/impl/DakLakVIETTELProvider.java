/*
 * Sends an SMS text through a Viettel SOAP bulk endpoint, one request per recipient. send strips
 * the phone list down to digits and commas, splits it, and passes each number to sendOne. sendOne
 * fills an environments map and hands it, with a freshly built SoapConfig, to the inherited send.
 * loadVIETTELConfig builds that config on each call: the endpoint comes from the "viettel.host"
 * property or a built-in default, the SOAP action is fixed, and the envelope's element values
 * repeat the map keys.
 */
package com.inet.xportal.protocol.sms.impl;

import com.inet.xportal.protocol.annotation.SmsAnnotation;
import com.inet.xportal.protocol.impl.SoapConfig;
import com.inet.xportal.protocol.sms.SmsService;
import com.inet.xportal.protocol.sms.base.VIETTELAbstraction;

import java.util.HashMap;
import java.util.Map;

import org.apache.shiro.util.StringUtils;

@SmsAnnotation(name = "DakLakVIETTELProvider",brand="VTDACLAC",price=550,currency="VND")
public class DakLakVIETTELProvider extends VIETTELAbstraction implements SmsService{
	/**
	 * cpCode is passed through to each request. Returns the sum of the per-number results, or -1
	 * when the list or content is empty or an exception escapes. For "090 111,091 222" the list
	 * becomes "090111,091222" and two requests are made.
	 */
	public int send(String password,  String user, String cpCode,String phones, String content){
		try {
			if(!StringUtils.hasText(phones) || !StringUtils.hasLength(content))
	    		return -1;
	    	
			// keep digits and the comma separators between numbers
			String _phones = phones.replaceAll("[^0-9,]", "");
	    	// The stripped list is not checked for emptiness, so input such as "abc" reaches
	    	// sendOne as "" and adds 0.
	    	int value = 0;
	    	if(_phones.contains(",")){
	    		// Trailing empty parts are dropped by split, and inner empty parts reach sendOne
	    		// and add 0.
	    		for (String phone : _phones.split(",")) 
	    			value += sendOne(password, user, cpCode, phone, content);
	    	}else{
	    		value = sendOne(password, user, cpCode, _phones, content);
	    	}
			return value;
		} catch (Exception e) {
			return -1;
		}
	}
	
	/**
	 * Returns 0 rather than -1 for a blank number or any failure, so a bad number adds nothing to
	 * the caller's sum instead of lowering it.
	 */
	private int sendOne(String password, String user, String cpCode,
			String phone, String content) {
		try {
			if(!StringUtils.hasText(phone) || !StringUtils.hasLength(content))
	    		return 0;
			Map<String, Object> environments= new HashMap<>();
	    	environments.put("User", user);
	    	environments.put("Password", password);
	    	environments.put("CPCode", cpCode);
	    	environments.put("UserID", phone);
	    	environments.put("Content", content);
	    	
	    	return super.send(loadVIETTELConfig(),environments);
		} catch (Exception e) {
			return 0;
		}
	}

	private SoapConfig loadVIETTELConfig(){
		SoapConfig config = new SoapConfig();
		config.setAsmxUrl(getProperty("viettel.host", "http://125.235.4.202:8998/bulkapi?wsdl"));
		config.setAction("http://tempuri.org/wsCpMt");
		config.setMethod("POST");
		// ServiceID is fixed to VTDACLAC, the same value as the annotation's brand. RequestID and
		// ContentType are constants, and ReceiverID has no matching entry in the environments map.
		String xmlRequest = "";
		xmlRequest +=("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:impl=\"http://impl.bulkSms.ws/\">\n");
		xmlRequest +=(" <soapenv:Header/>\n");
		xmlRequest +=(" <soapenv:Body>\n");
		xmlRequest +=("     <impl:wsCpMt>\n");
		xmlRequest +=("         <User>User</User>\n");
		xmlRequest +=("         <Password>Password</Password>\n");
		xmlRequest +=("         <CPCode>CPCode</CPCode>\n");
		xmlRequest +=("         <RequestID>1</RequestID>\n");
		xmlRequest +=("         <UserID>UserID</UserID>\n");
		xmlRequest +=("         <ReceiverID>ReceiverID</ReceiverID>\n");
		xmlRequest +=("         <ServiceID>VTDACLAC</ServiceID>\n");
		xmlRequest +=("         <CommandCode>bulksms</CommandCode>\n");
		xmlRequest +=("         <Content>Content</Content>\n");
		xmlRequest +=("         <ContentType>0</ContentType>\n");
		xmlRequest +=("     </impl:wsCpMt>\n");
		xmlRequest +=(" </soapenv:Body>\n");
		xmlRequest +=("</soapenv:Envelope>");
		config.setXmlRequest(xmlRequest);
		config.setTagResult("wsCpMtResponse");
		return config;
	}
}
