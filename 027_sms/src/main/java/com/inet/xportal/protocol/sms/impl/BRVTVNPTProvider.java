/*
 * Sends a message to each number in a comma-separated list through the VNPT SOAP base. It uses a
 * Send_sms template whose host comes from the vnpt.brvt.host property. The brand name argument
 * must be numeric and is sent as the congtyId value. The return value counts the sends the base
 * reported as 1, or is -1 for empty input, a non-numeric brand or any other exception.
 */
package com.inet.xportal.protocol.sms.impl;

import com.inet.xportal.protocol.annotation.SmsAnnotation;
import com.inet.xportal.protocol.impl.SoapConfig;
import com.inet.xportal.protocol.sms.SmsService;
import com.inet.xportal.protocol.sms.base.VNPTAbstraction;

import java.util.HashMap;
import java.util.Map;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SmsAnnotation(name = "BRVTVNPTProvider", brand = "", price = 550F, currency = "VND")
public class BRVTVNPTProvider extends VNPTAbstraction implements SmsService {

    private static final Logger LOG = LoggerFactory.getLogger(BRVTVNPTProvider.class);

    @Override
    public int send(String password, String user, String brandName, String phone, String message) {
        // Emptiness is checked before stripping. "abc" passes, becomes "", splits to one empty
        // entry, and that empty entry is skipped without a send attempt.
        if (StringUtils.hasText(phone) && StringUtils.hasText(message)) {
            try {
                phone = phone.replaceAll("[^0-9,]", "");
                // Example: "090 111,090222" becomes "090111,090222" and splits into two numbers;
                // no 84 prefix is added anywhere on this path.
                String[] phoneNumbers = phone.split(",");
                Map<String, Object> config = new HashMap<>();
                config.put("username", user);
                config.put("password", password);
                // The brand name is parsed before any send, so a non-numeric brand returns -1 with
                // nothing sent.
                config.put("brandname", Integer.parseInt(brandName));
                config.put("message", message);
                int result = 0;
                // The map is reused across numbers, and only phonenumber changes between
                // iterations. A failed send simply adds nothing to the count.
                for (String phoneNumber : phoneNumbers) {
                    if (!StringUtils.hasText(phoneNumber)) {
                        continue;
                    }
                    config.put("phonenumber", phoneNumber);
                    if (super.send(loadVNPTConfig(), config) == 1) {
                        ++result;
                    }
                }
                return result;
            } catch (NumberFormatException e) {
                LOG.error("Error occurs during send sms. Invalid brand name definition. The brand name must be a number.", e);
                return -1;
            } catch (Exception e) {
                LOG.error("Error occurs during send sms.", e);
                return -1;
            }
        } else {
            LOG.warn("The phone number [{}] or message [{}] is empty. Don't send SMS", phone, message);
            return -1;
        }
    }

    private SoapConfig loadVNPTConfig(){
        SoapConfig soapConfig=new SoapConfig();
        soapConfig.setAsmxUrl(getProperty("vnpt.brvt.host","http://gateway-a.example/VNPT_SMS_BrandnameWS.asmx"));
        soapConfig.setAction("http://tempuri.org/Send_sms");
        soapConfig.setMethod("POST");
        String sb="";
        sb+="<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n";
        sb+="  <soap:Body>\n";
        sb+="    <Send_sms xmlns=\"http://tempuri.org/\">\n";
        sb+="      <username>username</username>\n";
        sb+="      <password>password</password>\n";
        // Element names differ from the placeholder texts here; the texts phonenumber, message and
        // brandname match the map keys set in send.
        sb+="      <sodienthoai>phonenumber</sodienthoai>\n";
        sb+="      <noidung>message</noidung>\n";
        sb+="      <congtyId>brandname</congtyId>\n";
        sb+="    </Send_sms>\n";
        sb+="  </soap:Body>\n";
        sb+="</soap:Envelope>";
        soapConfig.setXmlRequest(sb);
        soapConfig.setTagResult("Send_smsResult");
        // Uses the inherited logger rather than LOG.
        logger.debug("config builder {}", soapConfig);
        return soapConfig;
    }

}
