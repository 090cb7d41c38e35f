/*
 * Sends SMS through the VINA provider base class, using fixed contract, label, template and agent
 * identifiers. send strips the numbers down to digits and commas. It then makes one inherited send
 * call per number and sums the results.
 */
package com.inet.xportal.protocol.sms.impl;

import com.inet.xportal.protocol.annotation.SmsAnnotation;
import com.inet.xportal.protocol.sms.SmsService;
import com.inet.xportal.protocol.sms.base.VINAAbstraction;

import java.util.HashMap;
import java.util.Map;

import org.apache.shiro.util.StringUtils;

@SmsAnnotation(name = "VLongVINAProvider", brand = "motcua-vl", price = 550, currency = "VND")
public class VLongVINAProvider extends VINAAbstraction implements SmsService {

    @Override
    public int send(String plainText, String cipherText, String signature, String phoneNumber, String content) {
        // Returns -1 for blank input or a caught exception. The exception is logged, and any
        // numbers not yet sent are skipped.
        try {
            logger.debug("Message is going to send");
            if (!StringUtils.hasText(phoneNumber) || !StringUtils.hasLength(content)) {
                logger.warn("There is no text or phone number from request");
                return -1;
            }
            int value = 0;

            // keep digits and the comma separators between numbers
            String _phones = phoneNumber.replaceAll("[^0-9,]", "");
            // The same map is reused for every number in the list.
            Map<String, Object> _environments_args = new HashMap<>();
            _environments_args.put("CONTRACTID", "3792");
            _environments_args.put("LABELID", "43121");
            _environments_args.put("TEMPLATEID", "155810");
            _environments_args.put("AGENTID", "215");

            // For "0901,0902", two requests are made and their results are added; a single number
            // is sent once and its result is returned directly.
            if (_phones.contains(",")) {
                for (String phone : _phones.split(",")) {
                    int result = super.send(_environments_args, plainText, cipherText, signature, phone, content);
                    value += result;
                }
                return value;
            } else {
                return super.send(_environments_args, plainText, cipherText, signature, _phones, content);
            }
        } catch (Exception e) {
            logger.warn("VLongVINAProvider sent message fail.", e);
        }
        return -1;
    }
}
