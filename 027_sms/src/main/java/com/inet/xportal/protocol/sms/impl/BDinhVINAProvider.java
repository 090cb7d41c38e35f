/*
 * Sends a message to one or more comma-separated numbers through the VINA JSON base, with fixed
 * contract, label, template and agent identifiers. Returns how many posts completed, or -1 for
 * missing input or an exception.
 */
package com.inet.xportal.protocol.sms.impl;

import com.inet.xportal.protocol.annotation.SmsAnnotation;
import com.inet.xportal.protocol.sms.SmsService;
import com.inet.xportal.protocol.sms.base.VINAAbstraction;

import java.util.HashMap;
import java.util.Map;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SmsAnnotation(name = "BDinhVINAProvider", brand = "sottttbdh", price = 550F, currency = "VND")
public class BDinhVINAProvider extends VINAAbstraction implements SmsService {

    /**
     * Shadows the base logger, so messages from this class and from the inherited send go to
     * different loggers.
     */
    private static final Logger logger = LoggerFactory.getLogger(BDinhVINAProvider.class);

    public int send(String password, String user, String id, String phone, String content) {
        int rowsEffect = 0;
        try {
            logger.debug("Message is going to send");
            if(!StringUtils.hasText(phone) || !StringUtils.hasLength(content)) {
                logger.warn("There is no text or phone number from request");
                return -1;
            }

            // keep only digits and the comma separators between numbers
            phone = phone.replaceAll("[^0-9,]", "");

            // One map is shared by all numbers; the base overwrites the number, content and
            // credentials on each call.
            Map<String, Object> config = new HashMap<>();
            config.put("CONTRACTID", "4118");
            config.put("LABELID", "46051");
            config.put("TEMPLATEID", "172657");
            config.put("AGENTID", "252");
            // Each base call gives 1 or 0, so the sum counts completed posts. Empty entries return
            // 0 in the base without posting.
            if (phone.contains(",")) {
                String[] phones = phone.split(",");
                for (String p : phones) {
                    rowsEffect += super.send(config, password, user, id, p, content);
                }
            } else {
                rowsEffect += super.send(config, password, user, id, phone, content);
            }
        } catch (Exception ex) {
            logger.warn("BDinhVINAProvider sent message fail.", ex);
            return -1;
        }
        return rowsEffect;
    }

}
