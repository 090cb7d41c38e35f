// Stand-in for the ETSI TS 102 204 v1.1.2 (Mobile Signature Service) JAXB type MSS_RegistrationReqType
// of the Mobile-ID SDK (vendor jar, not served by any registry): who asks (AP id, password,
// transaction id), for which mobile user (MSISDN) and under which signature profile.
package org.etsi.uri.TS102204.v1_1_2;

public class MSS_RegistrationReqType {

	private String apId;
	private String apPwd;
	private String apTransID;
	private String msisdn;
	private String signatureProfile;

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

	public void setSignatureProfile(String signatureProfile) {
		this.signatureProfile = signatureProfile;
	}
}
