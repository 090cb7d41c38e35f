/*
 * Sends SMS through a VNPT Dak Lak SOAP service that offers two operations: one number per call,
 * and a list of numbers in one call. send cleans the number list, makes one single-number request
 * per entry and sums the results. sendOne instead wraps each number in a string element and makes
 * a single list request. Both pass an environments map, and a config from loadVNPTConfig, to the
 * inherited send. The config's flag picks the SOAP action, envelope and result tag, and its
 * endpoint comes from the "vnpt.daklak.host" property or a default.
 */
package com.inet.xportal.protocol.sms.impl;

import com.inet.xportal.protocol.annotation.SmsAnnotation;
import com.inet.xportal.protocol.impl.SoapConfig;
import com.inet.xportal.protocol.sms.SmsService;
import com.inet.xportal.protocol.sms.base.VNPTAbstraction;

import java.util.HashMap;
import java.util.Map;

import org.apache.shiro.util.StringUtils;

@SmsAnnotation(name = "DakLakVNPTSMSProvider",brand="DAKLAKVNPT",price=550,currency="VND")
public class DakLakVNPTProvider extends VNPTAbstraction implements SmsService{
	/**
	 * cpCode is accepted but not used here. Returns -1 for empty input, a list with no digits left
	 * after stripping, or an exception; otherwise it returns the sum of the per-number results.
	 */
	public int send(String password,  String user, String cpCode,String phones, String content){
		try {
			if(!StringUtils.hasText(phones) || !StringUtils.hasLength(content))
				return -1;
			// keep digits and the comma separators between numbers
			String _phones = phones.replaceAll("[^0-9,]", "");
			if(!StringUtils.hasLength(_phones))
				return -1;
			if(_phones.contains(",")){
				int value = 0;
				// Empty parts, as in "0901,,0902", are skipped rather than sent.
				for (String phone : _phones.split(",")) {
					if(!StringUtils.hasLength(phone))
						continue;
					
					Map<String, Object> _environments= new HashMap<>();
					_environments.put("username", user);
					_environments.put("password", password);
					_environments.put("phone", phone);
					_environments.put("message", content);
					// A new config is built for every number in the list.
					int result = super.send(loadVNPTConfig(false),_environments);
					value += result;
				}
				return value;
			} else{
				// Same keys as the loop, sent once with the whole stripped string as the single
				// phone.
				Map<String, Object> environments= new HashMap<>();
				environments.put("username", user);
		    	environments.put("password", password);
		    	environments.put("phone", _phones);
		    	environments.put("message", content);
		    	return super.send(loadVNPTConfig(false),environments);
			}
		} catch (Exception e) {
			return -1;
		}
	}
	
	/**
	 * Unlike send, the numbers are not stripped to digits. Input without a comma returns -1 even
	 * when it holds one valid number, so this path only handles lists.
	 */
	public int sendOne(String password,  String user, String cpCode,String phones, String content){
		try {
			if(!StringUtils.hasText(phones) || !StringUtils.hasLength(content))
				return -1;
			if(!phones.contains(","))
				return -1;
			
			String _phones = "";
			// For "0901,0902", phones becomes "<string>0901</string>" and "<string>0902</string>",
			// each followed by a newline, and goes into the phones element.
			for (String phone : phones.split(",")) {
				if(!StringUtils.hasLength(phone))
					continue;
				_phones +="<string>"+ phone +"</string>\n";
			}
			Map<String, Object> environments= new HashMap<>();
			environments.put("username", user);
	    	environments.put("password", password);
	    	environments.put("phones", _phones);
	    	environments.put("message", content);
	    	return super.send(loadVNPTConfig(true),environments);
		} catch (Exception e) {
			return -1;
		}
	}
	
	/**
	 * true selects SendSMSBrandNameByList with a phones element; false selects SendSMSBrandName
	 * with a single phone element. In both envelopes the element values repeat the map keys set by
	 * the callers.
	 */
	private SoapConfig loadVNPTConfig(boolean isSmsList){
		SoapConfig config = new SoapConfig();
		config.setAsmxUrl(getProperty("vnpt.daklak.host", "http://wssms.softdaklak.vn/sms_vnp.asmx?wsdl"));
		config.setMethod("POST");
		String action ="";
		String xmlRequest ="";
		String tagResult ="";
		if(isSmsList){
			//Send multiple message
			action = "http://tempuri.org/SendSMSBrandNameByList";
			xmlRequest ="<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"";
			xmlRequest +=" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n";
			xmlRequest +="  <soap:Body>\n" ;
			xmlRequest +="    <SendSMSBrandNameByList xmlns=\"http://tempuri.org/\">\n" ;
			xmlRequest +="      <username>username</username>\n" ;
			xmlRequest +="      <password>password</password>\n" ;
			xmlRequest +="      <phones>phones</phones>\n" ;
			xmlRequest +="      <message>message</message>\n" ;
			xmlRequest +="    </SendSMSBrandNameByList>\n" ;
			xmlRequest +="  </soap:Body>\n" ;
			xmlRequest +="</soap:Envelope>" ;
			
			tagResult ="SendSMSBrandNameByListResult";
		}else{
			//Send only message
			action = "http://tempuri.org/SendSMSBrandName";
			xmlRequest ="<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"";
			xmlRequest +=" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n";
			xmlRequest +="  <soap:Body>\n" ;
			xmlRequest +="    <SendSMSBrandName xmlns=\"http://tempuri.org/\">\n" ;
			xmlRequest +="      <username>username</username>\n" ;
			xmlRequest +="      <password>password</password>\n" ;
			xmlRequest +="      <phone>phone</phone>\n" ;
			xmlRequest +="      <message>message</message>\n" ;
			xmlRequest +="    </SendSMSBrandName>\n" ;
			xmlRequest +="  </soap:Body>\n" ;
			xmlRequest +="</soap:Envelope>" ;
			
			tagResult ="SendSMSBrandNameResult";
		}
		
		
		config.setAction(action);
		config.setXmlRequest(xmlRequest);
		config.setTagResult(tagResult);
		logger.debug("config builder {}", config);
		return config;
	}
	
}
