/*
 * Posts one SMS as JSON to an HTTP endpoint taken from the vina.host property. send rewrites the
 * number to start with 84 and stores the number, text and credentials into the caller's map.
 * config then wraps that map's values into a RQST object. send returns 1 when the post completes
 * and 0 otherwise.
 */
package com.inet.xportal.protocol.sms.base;

import com.inet.xportal.web.util.RestEasy3Util;

import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class VINAAbstraction extends SMSAbstraction {

    protected static final Logger logger = LoggerFactory.getLogger(VINAAbstraction.class);

    /**
     * Returns 0 without sending when the phone, the content or the map is empty. The map is
     * modified in place, so a caller that reuses it sees these keys overwritten on each call.
     */
    protected int send(Map<String, Object> smsConfig, String password, String user, String id, String phone, String content) {
        try {
            if (!StringUtils.hasLength(phone) || !StringUtils.hasLength(content)) {
                return 0;
            }
            if (CollectionUtils.isEmpty(smsConfig)) {
                return 0;
            }
            if (phone.startsWith("0")) {
                phone = phone.substring(1);
            }
            if (!phone.startsWith("84")) {
                phone = "84" + phone;
            }
            smsConfig.put("MOBILELIST", phone);
            smsConfig.put("CONTENT", content);
            smsConfig.put("APIUSER", user);
            smsConfig.put("APIPASS", password);
            smsConfig.put("USERNAME", id);
            logger.debug("message to {} is sending .....", phone);

            // The reply is logged but not inspected: any post that does not throw counts as 1.
            String result = RestEasy3Util.postJson(getProperty("vina.host", "http://203.0.113.20:8888/smsmarketing/api"), config(smsConfig));
            logger.warn("SMS Send result {}", result);
            return 1;
        } catch (Throwable e) {
            logger.warn("Send fail ", e);
        }
        return 0;
    }

    /**
     * Builds {RQST: {...}} with a one-element PARAMS list holding NUM 1 and the message text. It
     * copies the contract, label, template, agent and credential fields from the map.
     */
    protected Object config(Map<String, Object> inputData) {
        JSONObject params = new JSONObject();
        params.put("NUM", 1);
        params.put("CONTENT", inputData.get("CONTENT"));
        JSONArray plist = new JSONArray();
        plist.add(params);

        JSONObject rqst = new JSONObject();
        rqst.put("name", "send_sms_list");
        // REQID is the current time in milliseconds, written as a string.
        rqst.put("REQID", "" + System.currentTimeMillis());
        rqst.put("CONTRACTID", inputData.get("CONTRACTID"));
        rqst.put("LABELID", inputData.get("LABELID"));
        rqst.put("TEMPLATEID", inputData.get("TEMPLATEID"));
        rqst.put("ISTELCOSUB", "0");
        rqst.put("PARAMS", plist);
        rqst.put("CONTRACTTYPEID", "1");
        rqst.put("MAXITEM", "0");
        rqst.put("SCHEDULETIME", "");
        rqst.put("MOBILELIST", inputData.get("MOBILELIST"));
        rqst.put("AGENTID", inputData.get("AGENTID"));
        rqst.put("APIUSER", inputData.get("APIUSER"));
        rqst.put("APIPASS", inputData.get("APIPASS"));
        rqst.put("USERNAME", inputData.get("USERNAME"));
        JSONObject send = new JSONObject();
        send.put("RQST", rqst);
        logger.debug("config builder for {}", rqst.get("MOBILELIST"));
        return send;
    }
}
