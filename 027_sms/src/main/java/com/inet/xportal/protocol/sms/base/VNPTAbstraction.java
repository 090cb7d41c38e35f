/*
 * Sends one SMS through a SOAP gateway and reduces the reply to 1 for success or -1 for failure.
 * Unlike the VIETTEL base, it passes the field map to the gateway without touching the number.
 * When no SoapConfig is given, a default template is built from the vnpt.host property.
 */
package com.inet.xportal.protocol.sms.base;

import com.inet.xportal.protocol.impl.SoapConfig;

import java.util.HashMap;
import java.util.Map;

import org.apache.shiro.util.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class VNPTAbstraction extends SMSAbstraction{
    protected static final Logger logger = LoggerFactory.getLogger(VNPTAbstraction.class);
    /**
     * Every exception ends in -1. This includes a null reply, whose toLowerCase throws inside the
     * parse fallback.
     */
    protected int send(SoapConfig soapConfig,Map<String, Object> config){
        try {
            // A null or empty map is replaced by a new empty one rather than rejected, so the
            // request is still attempted.
            if(CollectionUtils.isEmpty(config)){
                config=new HashMap<>();
            }
            if(null==soapConfig){
                soapConfig=loadVNPTConfig();
            }
            logger.debug("message with fields {} is sending .....", config.keySet());
            String sendResult=soapConfig.getStringResult(config);
            logger.debug("send result: {}.....",sendResult);
            int sms_result=0;
            // Example: reply "3" gives 1 and "0" gives -1. "Success" fails to parse but contains
            // success, so it gives 1; "error" gives -1.
            try {
                sms_result=Integer.parseInt(sendResult);
            }catch (Throwable e){
                logger.warn("parseInt result fail !...");
                if(sendResult.toLowerCase().contains("success")) {
                    sms_result = 1;
                }
            }
            if(sms_result<=0){
                return -1;
            }else{
                return 1;
            }
        } catch (Throwable e) {
            logger.warn("Send fail ", e);
            return -1;
        }

    }

    /**
     * Template element texts such as username and phonenumber match the map keys that callers fill
     * in.
     */
    private SoapConfig loadVNPTConfig(){
        SoapConfig soapConfig=new SoapConfig();
        soapConfig.setAsmxUrl(getProperty("vnpt.host","http://203.0.113.30:8083/bsmsws.asmx?wsdl"));
        soapConfig.setAction("http://tempuri.org/SendBrandSms");
        soapConfig.setMethod("POST");
        String sb="";
        sb+="<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n";
        sb+="  <soap:Body>\n";
        sb+="    <SendBrandSms xmlns=\"http://tempuri.org/\">\n";
        sb+="      <username>username</username>\n";
        sb+="      <password>password</password>\n";
        sb+="      <phonenumber>phonenumber</phonenumber>\n";
        sb+="      <message>message</message>\n";
        sb+="      <brandname>brandname</brandname>\n";
        sb+="      <loaitin>loaitin</loaitin>\n";
        sb+="    </SendBrandSms>\n";
        sb+="  </soap:Body>\n";
        sb+="</soap:Envelope>";
        soapConfig.setXmlRequest(sb);
        soapConfig.setTagResult("SendBrandSmsResult");
        return soapConfig;
    }
}
