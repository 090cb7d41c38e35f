/*
 * Implements SmsService on top of the SOAP SMS service. Each send builds a new SmsPortTypeProxy,
 * passes api_url and api_token as the service's user and pass and from as the brand name, and maps
 * the outcome to an int.
 */
package com.inet.xportal.protocol.sms.vht;

import com.inet.xportal.protocol.annotation.SmsAnnotation;
import com.inet.xportal.protocol.sms.SmsService;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SmsAnnotation(name = "VHTSMSProvider", brand = "iNetSMS", price = 550, currency = "VND")
public class VHTProvider implements SmsService {

	private static final Logger logger = LoggerFactory.getLogger(VHTProvider.class);

	@Override
	public int send(String api_url, String api_token, String from, String mobile, String message) {
		try {
			if (!StringUtils.hasText(mobile) || !StringUtils.hasLength(message)) {
				return -1; // do khong xac dinh
			}
			// For a value such as 0901,0902, the whole string goes to one list call, and that
			// call's Integer is returned as is. A null result fails on unboxing and is caught
			// below as -1.
			if (mobile.contains(",")) {
				return new SmsPortTypeProxy().sendSmsToListPhone(api_url, api_token, mobile, from, message);
			} else if (new SmsPortTypeProxy().sendSms(api_url, api_token, mobile, from, message) < 0) {
				return -1; // that bai
			} else {
				return 1; // thanh cong
			}
		} catch (Exception e) {
			logger.warn("VHTProvider sent message fail.", e);
			return -1;
		}
	}

}
