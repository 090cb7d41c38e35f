/*
 * Sends a message to one or more comma-separated numbers through the VIETTEL SOAP base, making one
 * request per number. It uses its own template, with a fixed RequestID, ServiceID, CommandCode and
 * ContentType. send strips the input down to digits and commas, and sendOne builds the field map.
 * The base class then adds the 84 prefix and interprets the reply.
 */
package com.inet.xportal.protocol.sms.impl;

import com.inet.xportal.protocol.annotation.SmsAnnotation;
import com.inet.xportal.protocol.impl.SoapConfig;
import com.inet.xportal.protocol.sms.SmsService;
import com.inet.xportal.protocol.sms.base.VIETTELAbstraction;

import java.util.HashMap;
import java.util.Map;

import org.apache.shiro.util.StringUtils;

@SmsAnnotation(name = "BDinhAnNhonVIETTELProvider", brand = "UBNDANNHON", price = 550f, currency = "VND")
public class BDinhAnNhonVIETTELProvider extends VIETTELAbstraction implements SmsService {
    /**
     * Returns -1 for a missing phone or content. Otherwise it returns the sum of the per-number
     * results, each being 1, -1 or 0. Example: two numbers with one success and one failure sum to
     * 0, so the total is not a count of delivered messages.
     */
    public int send(String password, String user, String cp_code, String phone, String content) {
        logger.debug("BDinhAnNhonVIETTELProvider sending .....");
        try {
            if(!StringUtils.hasText(phone) || !StringUtils.hasLength(content)) {
                return -1;
            }

            // keep only digits and the comma separators between numbers
            phone = phone.replaceAll("[^0-9,]", "");

            int rowAffect = 0;
            // Input with no digits, such as "abc", strips to empty and goes to sendOne, which
            // returns 0. A bare "," splits into no entries and also gives 0.
            if (phone.contains(",")) {
                String[] phones = phone.split(",");
                for (String p : phones) {
                    rowAffect = rowAffect + sendOne(password, user, cp_code, p, content);
                }
            } else {
                rowAffect = sendOne(password, user, cp_code, phone, content);
            }
            return rowAffect;
        } catch (Exception ex) {
            return -1;
        }
    }

    /**
     * Empty entries, such as those from doubled commas, return 0 without making a request.
     */
    private int sendOne(String password, String user, String cp_code, String phone, String content) {
        try {
            if(!StringUtils.hasText(phone) || !StringUtils.hasLength(content)) {
                return 0;
            }
            Map<String, Object> configData = new HashMap<>();
            configData.put("User", user);
            configData.put("Password", password);
            configData.put("CPCode", cp_code);
            configData.put("UserID", phone);
            configData.put("Content", content);

            // A fresh SoapConfig is built for each number rather than shared between requests.
            return super.send(loadVIETTELConfig(), configData);
        } catch (Exception ex) {
            logger.warn("sendphone {} fail {}", phone, ex);
            return 0;
        }
    }

    /**
     * This builder is private here because the base class's builder is private too. It differs in
     * the fixed RequestID 1, the ServiceID, CommandCode bulksms and ContentType 0. It keeps the
     * same host property and result tag.
     */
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
        sb += "         <RequestID>1</RequestID>\n";
        sb += "         <UserID>UserID</UserID>\n";
        sb += "         <ReceiverID>ReceiverID</ReceiverID>\n";
        sb += "         <ServiceID>UBNDANNHON</ServiceID>\n";
        sb += "         <CommandCode>bulksms</CommandCode>\n";
        sb += "         <Content>Content</Content>\n";
        sb += "         <ContentType>0</ContentType>\n";
        sb += "     </impl:wsCpMt>\n";
        sb += " </soapenv:Body>\n";
        sb += "</soapenv:Envelope>";
        soapConfig.setXmlRequest(sb);
        soapConfig.setTagResult("wsCpMtResponse");
        return soapConfig;
    }
}
