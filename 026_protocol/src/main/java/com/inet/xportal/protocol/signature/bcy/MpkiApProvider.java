/*
 * Fetches a phone holder's certificate and signs data through SOAP calls to the URL held by
 * ApTransactionManager.INSTANCE. Each public method builds a fresh SoapConfig with a request
 * template and a result tag. It passes the parameter values in a map and reads back the string
 * returned under that tag. Signing sends the raw bytes as Base64 and decodes the Base64 reply.
 */
package com.inet.xportal.protocol.signature.bcy;

import com.inet.xportal.protocol.impl.SoapConfig;

import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MpkiApProvider implements MpkiProvider {
  private static final Logger logger = LoggerFactory.getLogger(MpkiApProvider.class);

  @Override
  public String getCertificate(String phone) {
    // The GetCert result is parsed as a JSON object, and only its "Value" string is returned to
    // the caller.
    JSONObject jsonObject = JSONObject.fromObject(getCertStr(phone));
    return jsonObject.getString("Value");
  }

  @Override
  public byte[] signPDF(String phone, String messageToBeDisplayed, byte[] data) {
    // Passing a Base64 String selects the private static overload rather than recursing into this
    // method. For example, three input bytes go out as four Base64 characters, and the reply is
    // decoded back to bytes.
    return Base64.getDecoder().decode(signPDF(phone, messageToBeDisplayed, Base64.getEncoder().encodeToString(data)));
  }

  private static String getCertStr(final String phone) {
    logger.debug("getCertStr {}", phone);
    SoapConfig config = new SoapConfig();
    config.setAsmxUrl(ApTransactionManager.INSTANCE.getApUrl());
    config.setAction("http://ca.gov.vn/GetCert");
    config.setMethod("POST");
    // The template holds each parameter name as element text, and the map built below pairs each
    // of those names with its value for getStringResult.
    config.setXmlRequest("" +
        "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
        "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
        "  <soap:Body>\n" +
        "    <GetCert xmlns=\"http://ca.gov.vn/\">\n" +
        "      <phone>phone</phone>\n" +
        "    </GetCert>\n" +
        "  </soap:Body>\n" +
        "</soap:Envelope>");
    config.setTagResult("GetCertResult");

    Map<String, String> map = new HashMap<>();
    map.put("phone", phone);

    return config.getStringResult(map);
  }

  private static String signPDF(String phone, String messageToBeDisplayed, String message) {
    // The whole Base64 payload is logged at debug level, so these entries grow with the size of
    // the document.
    logger.debug("Sign {}",
        String.format("phone %s, messageToBeDisplayed %s, message %s", phone, messageToBeDisplayed, message));

    SoapConfig config = new SoapConfig();
    config.setAsmxUrl(ApTransactionManager.INSTANCE.getApUrl());
    config.setAction("http://ca.gov.vn/Sign");
    config.setMethod("POST");
    config.setXmlRequest("" +
        "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
        "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
        "  <soap:Body>\n" +
        "    <Sign xmlns=\"http://ca.gov.vn/\">\n" +
        "      <phone>phone</phone>\n" +
        "      <messageToBeDisplayed>messageToBeDisplayed</messageToBeDisplayed>\n" +
        "      <message>message</message>\n" +
        "    </Sign>\n" +
        "  </soap:Body>\n" +
        "</soap:Envelope>");
    config.setTagResult("SignResult");

    // The keys match the three element names in the template above.
    Map<String, String> map = new HashMap<>();
    map.put("phone", phone);
    map.put("messageToBeDisplayed", messageToBeDisplayed);
    map.put("message", message);

    return config.getStringResult(map);
  }
}
