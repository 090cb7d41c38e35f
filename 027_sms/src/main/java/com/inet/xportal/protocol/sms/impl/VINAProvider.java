/*
 * Sends SMS through the VINA provider base class after normalising numbers to the 84-prefixed
 * international form. A static block runs once, when the class loads. It copies every
 * "vina."-prefixed entry of the inherited properties, except "vina.host", into configs with the
 * prefix removed. send cleans and rewrites each number, joins the numbers again with commas, and
 * passes configs, the three credential strings and the text to the inherited send in one call.
 */
package com.inet.xportal.protocol.sms.impl;

import com.inet.xportal.protocol.annotation.SmsAnnotation;
import com.inet.xportal.protocol.sms.SmsService;
import com.inet.xportal.protocol.sms.base.VINAAbstraction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SmsAnnotation(name = "VINAProvider", brand = "", price = 550, currency = "VND")
public class VINAProvider extends VINAAbstraction implements SmsService {
    private static final Logger LOG = LoggerFactory.getLogger(VINAProvider.class);
    
    /**
     * properties starting with "vina." (except "vina.host"), keyed without that prefix
     */
    private static HashMap<String, Object> configs = new HashMap<>();
    
    static{
    	// If properties is null or empty when the class loads, configs stays empty for the class's
    	// lifetime.
    	if(properties != null && !properties.isEmpty()){
    		for (Object k : properties.keySet()) {
				if(k.equals("vina.host"))
					continue;
				
    			String key = k.toString();
    			if(key.startsWith("vina.")){
    				configs.put(key.toString().substring("vina.".length()), properties.get(k));
    			}
			}
    	}
    }
    
    @Override
    public int send(String plainText, String cipherText, String signature, String phone, String content) {
        // Returns -1 for blank input, a list with no usable digits, or an exception, which is
        // logged.
        if (!StringUtils.hasText(phone) || !StringUtils.hasText(content)) {
            LOG.warn("The phone number [{}] or message [{}] is empty. Don't send SMS", new Object[]{phone, content});
            return -1;
        }
        try {
            // get only numbers and format phone number follow the international code, with format 84xxxxxxxx
            String numbers[] = phone.replaceAll("[^0-9,]", "").split(",");
            List<String> validNumbers = new ArrayList<>(numbers.length);
            for (String number : numbers) {
                if (number.isEmpty()) {
                    continue;
                }
                // "0912345678" becomes "84912345678", "912345678" gets "84" prepended, and
                // "84912345678" is kept as is.
                if (number.startsWith("0")) {
                    number = "84" + number.substring(1);
                } else if (!number.startsWith("84")) {
                    number = "84" + number;
                }
                validNumbers.add(number);
            }
            // Reached when, for example, the input is ",,", which leaves only empty parts.
            if (validNumbers.isEmpty()) {
                LOG.warn("The phone number [{}] has no digits. Don't send SMS", phone);
                return -1;
            }
            // join again the phone number to string
            phone = String.join(",", validNumbers);
            return send(configs, plainText, cipherText, signature, phone, content);
        } catch (Exception e) {
            LOG.error("Error occurs during sending SMS message", e);
        }
        return -1;
    }
}
