/*
 * Sends a single branded SMS through an HCM VNPT SOAP service. send validates and strips the
 * number, then puts the credentials, brand name, a message type of 1 and the text into an
 * environments map. It passes that map, with the config from loadVNPTConfig, to the inherited
 * send. The config takes its endpoint from the "vnpt.hcm.host" property or a default and uses a
 * SendBrandSms envelope whose element values repeat the map keys.
 */
package com.inet.xportal.protocol.sms.impl;

import com.inet.xportal.protocol.annotation.SmsAnnotation;
import com.inet.xportal.protocol.impl.SoapConfig;
import com.inet.xportal.protocol.sms.SmsService;
import com.inet.xportal.protocol.sms.base.VNPTAbstraction;

import java.util.HashMap;
import java.util.Map;

import org.apache.shiro.util.StringUtils;

@SmsAnnotation(name = "HCMVNPTSMSProvider",brand="HCMVNPT",price=550,currency="VND")
public class HCMVNPTProvider extends VNPTAbstraction implements SmsService{
	/**
	 * The third argument is the brand name, sent in the brandname element. Returns -1 for empty
	 * input, a number with no digits, a comma-separated list, or an exception.
	 */
	public int send(String password,  String user, String brandName,String phones, String content){
		try {
			if(!StringUtils.hasText(phones) || !StringUtils.hasLength(content) )
				return -1;
			// keep digits and the comma separators between numbers
			String _phones = phones.replaceAll("[^0-9,]", "");
			if(!StringUtils.hasLength(_phones))
				return -1;
			// A list such as "0901,0902" returns -1 before any request is made, so each number
			// needs its own call.
			if(_phones.contains(",")){
				// sending to several numbers is not supported
				return -1;
			} else{
				Map<String, Object> environments= new HashMap<>();
				environments.put("username", user);
		    	environments.put("password", password);
		    	environments.put("brandname", brandName);
		    	// loaitin goes into the map as the Integer 1, not as a String.
		    	environments.put("loaitin", 1);
		    	environments.put("phonenumber", _phones);
		    	environments.put("message", content);
		    	return super.send(loadVNPTConfig(),environments);
			}
		} catch (Exception e) {
			return -1;
		}
	}
	
	private SoapConfig loadVNPTConfig(){
		SoapConfig config = new SoapConfig();
		config.setAsmxUrl(getProperty("vnpt.hcm.host", "http://221.132.39.104:8083/bsmsws.asmx?wsdl"));
		config.setAction("http://tempuri.org/SendBrandSms");
		config.setMethod("POST");
		String xmlRequest ="";
		xmlRequest +="<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"";
		xmlRequest +=" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n";
		xmlRequest +="  <soap:Body>\n" ;
		xmlRequest +="    <SendBrandSms xmlns=\"http://tempuri.org/\">\n" ;
		xmlRequest +="      <username>username</username>\n" ;
		xmlRequest +="      <password>password</password>\n" ;
		xmlRequest +="      <phonenumber>phonenumber</phonenumber>\n" ;
		xmlRequest +="      <message>message</message>\n" ;
		xmlRequest +="      <brandname>brandname</brandname>\n" ;
		xmlRequest +="      <loaitin>loaitin</loaitin>\n" ;
		xmlRequest +="    </SendBrandSms>\n" ;
		xmlRequest +="  </soap:Body>\n" ;
		xmlRequest +="</soap:Envelope>" ;
		
		config.setXmlRequest(xmlRequest);
		config.setTagResult("SendBrandSmsResult");
		logger.debug("config builder {}", config);
		return config;
	}
	
}
