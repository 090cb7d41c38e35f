/*
 * Sends a goods-payment request to a SOAP gateway and turns its pipe-delimited reply into a
 * Result. excution collects eleven named fields from the params map, from the PaymentMethod's
 * merchant id, key and attributes, and from the Details amounts. It stores each field as a
 * name/value pair keyed by its position. createSOAPRequest writes these pairs in position order
 * under a Send_GoodInfo element, and reponseParser splits the text of the reply. The Trans_key
 * field is an MD5 of several field values joined in a fixed order with the merchant key. The
 * refund and e-check overrides return null.
 */
package com.inet.xportal.payment.impl;

import com.inet.xportal.payment.PaymentStatus;
import com.inet.xportal.payment.ProcessEngine;
import com.inet.xportal.payment.data.CreditCard;
import com.inet.xportal.payment.data.Customer;
import com.inet.xportal.payment.data.ECheck;
import com.inet.xportal.payment.data.Result;
import com.inet.xportal.payment.model.PaymentMethod;
import com.paypal.api.payments.Details;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPConnection;
import javax.xml.soap.SOAPConnectionFactory;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Only the PaymentMethod is kept between calls, and each payment builds its own request and
 * connection.
 */
public class BankNetProcess implements ProcessEngine {

	protected static final Logger logger = LoggerFactory.getLogger(BankNetProcess.class);
	
	public static final String ATTRIBUTE_SEQUENCE_ID = "sequence_id";
	public static final String ATTRIBUTE_GOOD_CODE = "good_code";
	public static final String ATTRIBUTE_DESCRIPTION = "xml_description";
	public static final String ATTRIBUTE_QUERYSTRING_CODE = "querystring_code";
	public static final String ATTRIBUTE_CALLBACK_URL = "callback_url";

	private final PaymentMethod method;

	/**
	 * appName is accepted but not stored.
	 */
	public BankNetProcess(PaymentMethod method, String appName) {
		logger.debug("BankNetProcess initiating...");
		this.method = method;
	}

	@Override
	public Result excution(String agentId, CreditCard creditCard, Customer customer, Details details,
			Map<String, Object> params) {
		Result result = new Result();
		result.setAgentID(agentId);
		result.setResponseCode(PaymentStatus.NOTHING.name());

		// Merchant id, key and every configurable attribute are read from the method, so nothing
		// can be built without it.
		if (this.method == null) {
			result.setResponseCode(PaymentStatus.FAIL.name());
			result.setResponseText("Token is empty!");
			return result;
		}

		SOAPConnection soapConnection = null;
		try {

			// Keys are element positions starting at 0. createSOAPRequest emits the entries in
			// key order, so an absent optional element leaves a gap that is skipped.
			HashMap<Integer, String[]> soapData = new HashMap<Integer, String[]>();
			/*-------------------------------------------------------------------
			 * 01. Merchant_trans_id
			 * 02. Merchant_code (Đây là mã để gateway có thể nhận biết được đơn vị cửa hàng nào đã gửi transaction đến)
			 * 03. Country_code (Mã quốc gia. VD Việt Nam là +84)
			 * 04. Good_code (Mã mặt hàng)
			 * 05. Xml_description (Mô tả mặt hàng)
			 * 06. Net_cost (Tổng chi phí của tất cả mặt hàng)
			 * 07. Ship_fee (Phí vận chuyển)
			 * 08. Tax (Phí thuế)
			 * 09. Url_success (Đường dẫn trả kết quả nếu thành công)
			 * 10. Url_fail (Đường dẫn trả kết quả nếu thất bại)
			 * 11. Trans_key (Mã hash dùng để kiểm tra tính đúng đắn của dữ liệu gửi đi. Được tạo thành từ 
			 * 				  dạng: MD5(Merchant_trans_id & Merchant_code & Good_code & Net_cost & Ship_fee & Tax & key))
			 *------------------------------------------------------------------*/
			
			// 01
			String sequenceId = (String)params.get(ATTRIBUTE_SEQUENCE_ID);
			logger.debug("Merchant_trans_id {}", sequenceId);
			soapData.put(0, getArray("Merchant_trans_id", sequenceId));
			// Builds the hash input by plain concatenation with no separators. Later steps append
			// the short good code, net cost, ship fee, tax and finally the merchant key, in that
			// order.
			String securityValue = sequenceId + this.method.getMerchantId();
			
			// 02
			logger.debug("Merchant_code {}", this.method.getMerchantId());
			soapData.put(1, getArray("Merchant_code", this.method.getMerchantId()));
			
			// 03
			String countryCode = getAttribute("Country_code");
			// If Country_code is not configured, "+84" is sent.
			if(!StringUtils.hasLength(countryCode)) {
				countryCode = "+84";
			}
			soapData.put(2, getArray("Country_code", countryCode));
			
			// 04
			String goodCode = (String)params.get(ATTRIBUTE_GOOD_CODE);
			// A missing or empty good code falls back to a fixed default code.
			if(!StringUtils.hasLength(goodCode)) {
				goodCode = "0000198723456";
			}
			String shortGoodCode = goodCode;
			// Codes of 20 or more characters are cut to their first 19, so a 25-character code
			// becomes 19 characters. A 19-character code is sent unchanged. The hash uses this
			// shortened value.
			if(goodCode.length() >= 20) {
				shortGoodCode = goodCode.substring(0, 19);
			}
			securityValue = securityValue + shortGoodCode;
			logger.debug("Good_code: {}", shortGoodCode);
			soapData.put(3, getArray("Good_code", shortGoodCode));
			
			// 05 (built from the full, untruncated good code)
			String description = goodCode;
			Object descriptionObject = params.get(ATTRIBUTE_DESCRIPTION);
			if(descriptionObject != null) {
				description = description + " - " + (String)descriptionObject;
			}
			logger.debug("Xml_description: {}", description);
			soapData.put(4, getArray("Xml_description", description));
			
			// 06
			String netCost = vndFormat(details.getSubtotal());
			logger.debug("Net_cost (VND) : {}", netCost);
			securityValue = securityValue + vndFormat(netCost);
			soapData.put(5, getArray("Net_cost", netCost));
			
			// 07
			String shipFee = vndFormat(details.getShipping());
			logger.debug("Ship_fee (VND) : {}", shipFee);
			securityValue = securityValue + shipFee;
			soapData.put(6, getArray("Ship_fee", shipFee));
			
			// 08
			String tax = vndFormat(details.getTax());
			logger.debug("Tax (VND) : {}", tax);
			securityValue = securityValue + tax;
			soapData.put(7, getArray("Tax", tax));
			
			// 09
			setAttribute(soapData, 8, "Url_success", (String) params.get(ATTRIBUTE_QUERYSTRING_CODE));
			// 10
			setAttribute(soapData, 9, "Url_fail", (String) params.get(ATTRIBUTE_QUERYSTRING_CODE));
			
			// 11
			securityValue = securityValue + this.method.getMerchantKey();
			// The hash is computed only after the merchant key is appended, so it covers every
			// value gathered above.
			soapData.put(10, getArray("Trans_key", md5(securityValue)));
			
			String urlEndPoint = getAttribute("Url_EndPoint");
			logger.debug("Url_EndPoint: {}", urlEndPoint);
			// The exception is caught below and sets FAIL with this message before any connection
			// is opened.
			if (!StringUtils.hasLength(urlEndPoint)) {
				throw new Exception("Service endpoint Uri must be required!");
			}
			
			logger.debug("Creating SOAP Connection...");
			SOAPConnectionFactory soapConnectionFactory = SOAPConnectionFactory.newInstance();
			soapConnection = soapConnectionFactory.createConnection();
			
			logger.debug("Call SOAP : {}", urlEndPoint);
			// The endpoint URL is also passed on as the SOAPAction header value.
			SOAPMessage soapResponse = soapConnection.call(createSOAPRequest(soapData, urlEndPoint), urlEndPoint);

			if (soapResponse != null) {
				logger.debug("SOAPMessage : {}", soapResponse);
				String[] response = reponseParser(soapResponse);
				// reponseParser returns three elements whenever it gets a reply it can split. Only
				// the code "00" maps to APPROVED. Element 1 becomes the transaction id and element
				// 2 becomes the response text.
				if(response != null && response.length == 3) {
					result.setCode(response[0]);
					result.setTransactionId(response[1]);
					result.setResponseCode("00".equals(result.getCode()) ? PaymentStatus.APPROVED.name() : PaymentStatus.FAIL.name());
					result.setResponseText(response[2]);
				}
			}
			
		} catch (Throwable e) {
			// Any failure while building the request, calling the endpoint or parsing the reply
			// ends here as FAIL carrying the exception message.
			logger.error("Payment error: {}", e);
			result.setResponseCode(PaymentStatus.FAIL.name());
			result.setResponseText(e.getMessage());
		} finally {
			// An error while closing is ignored, so it does not change the result.
			if (soapConnection != null) {
				try {
					soapConnection.close();
				} catch (SOAPException e) {
				}
			}
		}
		return result;
	}

	@Override
	public Result refund(String agentId, String captureId, String currency, BigDecimal amount) {
		return null;
	}

	@Override
	public Result excution(String agentId, ECheck echeck, Customer customer, String callbackPath, BigDecimal netAmount) {
		return null;
	}
	
	/**
	 * Each byte is masked to 0..255 and OR-ed with 0x100 so that its hex form always has three
	 * digits; the last two are kept. For example, byte 0x0A gives "10a", of which "0a" is kept,
	 * producing a 32-character lowercase digest.
	 */
	private String md5(String message) {
		String digest = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] hash = md.digest(message.getBytes());

			// converting byte array to Hexadecimal String
			StringBuffer sb = new StringBuffer();

			for (byte b : hash)
				sb.append(Integer.toHexString(b & 0xFF | 0x100).substring(1, 3));
			digest = sb.toString();

		} catch (NoSuchAlgorithmException ex) {
			// If MD5 is unavailable, the input string is returned as is.
			digest = message;
		}
		return digest;
	}
	
	private String[] getArray(String key, String value) {
		String[] array = new String[2];
		array[0] = key;
		array[1] = value;
		return array;
	}
	
	/**
	 * The TreeMap copy sorts the pairs by position, so fields appear in ascending key order. Gaps
	 * left by unconfigured URLs are simply skipped.
	 */
	private SOAPMessage createSOAPRequest(HashMap<Integer, String[]> soapData, String soapAction) throws Exception {
		logger.debug("start SOAP creating...");
		// XML SOAP Body
		MessageFactory messageFactory = MessageFactory.newInstance();
		SOAPMessage soapMessage = messageFactory.createMessage();
		SOAPPart soapPart = soapMessage.getSOAPPart();
		
		logger.debug("Build body of SOAP");
		SOAPEnvelope envelope = soapPart.getEnvelope();
		envelope.addNamespaceDeclaration("pgw", "http://pgWebservices");
		SOAPElement goodInfoElement = envelope.getBody().addChildElement("Send_GoodInfo", "pgw");
		for (String[] value : new TreeMap<Integer, String[]>(soapData).values()) {
			goodInfoElement.addChildElement(value[0], "pgw").addTextNode(value[1]);
		}
		
		MimeHeaders headers = soapMessage.getMimeHeaders();
		headers.addHeader("SOAPAction", soapAction);
		logger.debug("Save changes");
		// saveChanges applies the added header and body before the message is serialised for the
		// debug log and sent.
		soapMessage.saveChanges();

		/* Print the request message, just for debugging purposes */
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		soapMessage.writeTo(out);
		logger.debug("SOAP Message : {}", new String(out.toByteArray()));

		return soapMessage;
	}

	/**
	 * Reads the text of the first child of the first body element and splits it on "|". For
	 * "010|5|ABCDE12345" it returns {"00", "ABCDE12345", "ABCDE"}, where the count gives how many
	 * leading characters to take. Any other three-part reply returns its second part as the code.
	 * A reply with a different number of parts gives "99".
	 */
	private String[] reponseParser(SOAPMessage soapResponse) throws Exception {
		SOAPEnvelope envelop = soapResponse.getSOAPPart().getEnvelope();
		String resultStr = envelop.getBody().getFirstChild().getFirstChild().getTextContent();
		logger.debug("Banknet result: {}", resultStr);
		String[] res = resultStr.split("\\|");
		if(res.length == 3) {
			if(res[0].equals("010")) {
				// A count that is not a number, or one longer than the third part, throws here.
				// The caller's catch then turns that into FAIL.
				int count = Integer.valueOf(res[1]);
				resultStr = res[2];
				String transId = resultStr.substring(0, count);
				return new String[] {"00", resultStr, transId};
			}
			else {
				return new String[] {res[1], "FAIL", "transaction was fail!"};
			}
		}
		else {
			return new String[] {"99", "FAIL", "transaction was fail!"};
		}
	}
	
	/**
	 * Drops everything from the first dot onward, then removes commas. For example, "1,250.75"
	 * becomes "1,250" and then "1250". A leading dot, as in ".5", is kept because the index must
	 * be above 0. Null or empty input is returned unchanged.
	 */
	private String vndFormat(String vnd) {
		if(StringUtils.hasLength(vnd)) {
			int index = vnd.indexOf(".");
			if(index > 0) {
				vnd = vnd.substring(0, index);
			}
			
			if(vnd.contains(",")) {
				vnd = vnd.replace(",", "");
			}
		}
		
		return vnd;
	}
	
	/**
	 * Returns "" when there are no attributes or the name is absent, so callers only need a length
	 * check.
	 */
	private String getAttribute(String name) {
		if(this.method.getAttributes() != null && this.method.getAttributes().containsKey(name)) {
			return (String) this.method.getAttributes().get(name);
		}
		return "";
	}
	
	/**
	 * Adds an entry only when the attribute is configured. The query-string code, when present, is
	 * appended directly to the configured URL. Otherwise the position stays empty.
	 */
	private void setAttribute(HashMap<Integer, String[]> soapData, int pos, String attribute, String urlQS) {
		String value = getAttribute(attribute);
		logger.debug("{} value is {}", attribute, value);
		if(StringUtils.hasLength(value)) {
			if(StringUtils.hasLength(urlQS)) {
				soapData.put(pos, getArray(attribute, value + urlQS));
			}
			else {
				soapData.put(pos, getArray(attribute, value));
			}
		}
	}
}
