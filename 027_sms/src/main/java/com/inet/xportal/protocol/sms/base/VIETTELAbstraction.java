/*
 * Sends one SMS through a SOAP gateway described by a SoapConfig. It rewrites the recipient to
 * start with 84 and reduces the gateway's reply to 1 for success or -1 for failure. Callers pass a
 * field map whose keys match the placeholder text in the request template, plus an optional
 * SoapConfig. When no SoapConfig is given, a default template is built from the viettel.host
 * property.
 */
package com.inet.xportal.protocol.sms.base;

import com.inet.xportal.protocol.impl.SoapConfig;

import java.util.HashMap;
import java.util.Map;

import org.apache.shiro.util.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class VIETTELAbstraction extends SMSAbstraction {

    protected static final Logger logger = LoggerFactory.getLogger(VIETTELAbstraction.class);

    /**
     * Any exception is caught and reported as -1, including one from the gateway call.
     */
    protected int send(SoapConfig soapConfig, Map<String, Object> config) {
        try {
            if (CollectionUtils.isEmpty(config)) {
                config = new HashMap<>();
            }
            if (null == soapConfig) {
                soapConfig = loadVIETTELConfig();
            }


            // UserID is required: when it is missing, the toString call throws and the method
            // returns -1. The same normalised number is written to both UserID and ReceiverID.
            String phone = config.get("UserID").toString();
            // Example: 0901234567 loses its leading 0 and becomes 84901234567; a number that
            // already starts with 84 is left as is.
            if (phone.startsWith("0")) {
                phone = phone.substring(1);
            }
            if (!phone.startsWith("84")) {
                phone = "84" + phone;
            }
            config.put("UserID", phone);
            config.put("ReceiverID", phone);
            logger.debug("message to {} is sending .....", phone);
            String sendResult = soapConfig.getStringResult(config);
            logger.debug("receiver result: {}.....", sendResult);
            int sms_result = 0;
            // A numeric reply above zero means success. A non-numeric reply counts as success only
            // if it contains "success" in any letter case.
            try {
                sms_result = Integer.parseInt(sendResult);
            } catch (Throwable e) {
                logger.warn("parseInt result fail !...");
                if (sendResult.toLowerCase().contains("success")) {
                    sms_result = 1;
                }
            }

            if (sms_result <= 0) {
                return -1;
            } else {
                return 1;
            }
        } catch (Throwable e) {
            logger.warn("Send fail ", e);
            return -1;
        }
    }

    private SoapConfig loadVIETTELConfig() {
        SoapConfig soapConfig = new SoapConfig();
        soapConfig.setAsmxUrl(getProperty("viettel.host", "http://203.0.113.10:8998/bulkapi?wsdl"));
        soapConfig.setAction("http://tempuri.org/wsCpMt");
        soapConfig.setMethod("POST");
        String sb = "";
        sb += "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:impl=\"http://impl.bulkSms.ws/\">\n";
        sb += " <soapenv:Header/>\n";
        sb += " <soapenv:Body>\n";
        sb += "     <impl:wsCpMt>\n";
        sb += "         <User>User</User>\n";
        sb += "         <Password>Password</Password>\n";
        sb += "         <CPCode>CPCode</CPCode>\n";
        sb += "         <RequestID>RequestID</RequestID>\n";
        sb += "         <UserID>UserID</UserID>\n";
        sb += "         <ReceiverID>ReceiverID</ReceiverID>\n";
        sb += "         <ServiceID>ServiceID</ServiceID>\n";
        sb += "         <CommandCode>CommandCode</CommandCode>\n";
        sb += "         <Content>Content</Content>\n";
        sb += "         <ContentType>ContentType</ContentType>\n";
        sb += "     </impl:wsCpMt>\n";
        sb += " </soapenv:Body>\n";
        sb += "</soapenv:Envelope>";
        soapConfig.setXmlRequest(sb);
        soapConfig.setTagResult("wsCpMtResponse");
        return soapConfig;
    }
}
