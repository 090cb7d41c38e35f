/*
 * Sends an SMS through SmsPortTypeProxy, using the list call for comma-separated phones and the
 * single call otherwise; returns -1 on bad input, failure or exception.
 */
package com.inet.xportal.protocol.sms.vht;

import org.apache.shiro.util.StringUtils;

public class VHTProvider {
    public VHTProvider() {
    }

    public int send(String userName, String password, String brandName, String phone, String content) {
        try {
            // Content only needs length, so whitespace-only content is still sent.
            if (!StringUtils.hasText(phone) || !StringUtils.hasLength(content)) {
                return -1;
            }
            if (phone.contains(",")) {
                // The list result is returned unchanged, not mapped to 1 or -1.
                return new SmsPortTypeProxy().sendSmsToListPhone(userName, password, phone, brandName, content);
            } else {
                if (new SmsPortTypeProxy().sendSms(userName, password, phone, brandName, content).intValue() < 0) return -1;
                return 1;
            }
        } catch (Exception e) {
            return -1;
        }
    }
}
