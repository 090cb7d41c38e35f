package com.inet.xportal.protocol.sms;

/**
 * Simple interface to send SMS
 *
 */
public interface SmsService {

	/**
     * Send SMS.
	 *
	 * @param mobileNumber
	 * @param text
	 * @param encoding
	 * @param username
	 * @param password
	 * @return numbers of SMS sent
	 */
	public int send(String mobileNumber, String text, String encoding, String username, String password);

}
