/*
 * Sends one SMS request through the VNPT SOAP base to the SendSMS service at the
 * vnpt.binhthuan.host address. The content is not sent as text: it must be "code:record", where
 * the code becomes the integer MaTraLoi and the record becomes MaHoSo. Returns the base result of
 * 1 or -1, and -1 for any rejected input or exception.
 */
package com.inet.xportal.protocol.sms.impl;

import com.inet.xportal.protocol.annotation.SmsAnnotation;
import com.inet.xportal.protocol.impl.SoapConfig;
import com.inet.xportal.protocol.sms.SmsService;
import com.inet.xportal.protocol.sms.base.VNPTAbstraction;

import java.util.HashMap;
import java.util.Map;

import org.apache.shiro.util.StringUtils;

@SmsAnnotation(name = "BThuanVNPTProvider", brand = "BThuanVNPT", price = 550F, currency = "VND")
public class BThuanVNPTProvider extends VNPTAbstraction implements SmsService {

    @Override
    public int send(String password, String appId, String agency, String phone, String content) {
        try {
            if (!StringUtils.hasText(phone) || !StringUtils.hasLength(content)) {
                return  -1;
            }

            // keep only digits and commas so that several numbers are rejected below
            phone = phone.replaceAll("[^0-9,]", "");

            // A value with no digits, such as "n/a", strips to empty and is refused as well.
            if (phone.isEmpty() || phone.contains(",")) {
                return -1;
            }
            Map<String, Object> config = new HashMap<>();
            // Example: "2:HS01" gives MaTraLoi 2 and MaHoSo HS01. "2:HS:01" has three parts and
            // "2:" splits into one, so both return -1.
            String[] params = content.split(":");
            if (params.length != 2) {
                return -1;
            }
            config.put("MaUngDung", appId);
            config.put("MatKhau", password);
            config.put("MaCoQuan", agency);
            config.put("MaHoSo", params[1]);
            config.put("SoDT", phone);
            // A non-integer code such as "x:HS01" throws here, and the catch returns -1.
            config.put("MaTraLoi", Integer.parseInt(params[0]));

            // The number is passed on as it is after stripping; this base adds no 84 prefix.
            return super.send(loadVNPTConfig(), config);

        } catch (Throwable e) {
            logger.warn("BThuanVNPTProvider send fail {}", e);
        }
        return -1;
    }

    /**
     * The placeholder texts in this template are the same as the map keys set in send.
     */
    private SoapConfig loadVNPTConfig() {
        SoapConfig soapConfig = new SoapConfig();
        soapConfig.setAsmxUrl(getProperty("vnpt.binhthuan.host", "https://gateway-b.example/SMSService.asmx"));
        soapConfig.setAction("http://tempuri.org/SendSMS");
        soapConfig.setMethod("POST");

        String soap = "";
        soap += "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n";
        soap += "  <soap:Body>\n";
        soap += "    <SendSMS xmlns=\"http://tempuri.org/\">\n";
        soap += "      <MaUngDung>MaUngDung</MaUngDung>\n";
        soap += "      <MatKhau>MatKhau</MatKhau>\n";
        soap += "      <MaHoSo>MaHoSo</MaHoSo>\n";
        soap += "      <MaCoQuan>MaCoQuan</MaCoQuan>\n";
        soap += "      <SoDT>SoDT</SoDT>\n";
        soap += "      <MaTraLoi>MaTraLoi</MaTraLoi>\n";
        soap += "    </SendSMS>\n";
        soap += "  </soap:Body>\n";
        soap += "</soap:Envelope>";
        soapConfig.setXmlRequest(soap);
        soapConfig.setTagResult("SendSMSResult");
        logger.debug("config builder {}", soapConfig);
        return soapConfig;
    }
}
