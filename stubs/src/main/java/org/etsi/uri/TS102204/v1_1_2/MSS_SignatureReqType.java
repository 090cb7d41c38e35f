// Stand-in for the ETSI TS 102 204 v1.1.2 (Mobile Signature Service) JAXB type MSS_SignatureReqType
// of the Mobile-ID SDK (vendor jar, not served by any registry): who asks (AP id, password,
// transaction id), for which mobile user (MSISDN), the data to be signed, the text shown on the
// phone, the signature profile and algorithm, and the messaging mode.
package org.etsi.uri.TS102204.v1_1_2;

import com.tomicalab.mobileid.datatype.DTBS;

public class MSS_SignatureReqType {

	private String apId;
	private String apPwd;
	private String apTransID;
	private String msisdn;
	private DTBS dataToBeSigned;
	private String dataToBeDisplayed;
	private String signatureProfile;
	private String signatureAlgorithm;
	private MessagingModeType messagingMode;

	public void setAP_ID(String apId) {
		this.apId = apId;
	}

	public void setAP_PWD(String apPwd) {
		this.apPwd = apPwd;
	}

	public String getAP_TransID() {
		return apTransID;
	}

	public void setAP_TransID(String apTransID) {
		this.apTransID = apTransID;
	}

	public String getMSISDN() {
		return msisdn;
	}

	public void setMSISDN(String msisdn) {
		this.msisdn = msisdn;
	}

	public void setDataToBeSigned(DTBS dataToBeSigned) {
		this.dataToBeSigned = dataToBeSigned;
	}

	public void setDataToBeDisplayed(String dataToBeDisplayed) {
		this.dataToBeDisplayed = dataToBeDisplayed;
	}

	public void setSignatureProfile(String signatureProfile) {
		this.signatureProfile = signatureProfile;
	}

	public void setSignatureAlgorithm(String signatureAlgorithm) {
		this.signatureAlgorithm = signatureAlgorithm;
	}

	public void setMessagingMode(MessagingModeType messagingMode) {
		this.messagingMode = messagingMode;
	}
}
