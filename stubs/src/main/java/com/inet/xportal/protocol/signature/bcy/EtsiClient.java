// Stand-in for EtsiClient, the SOAP client of the ETSI TS 102 204 ports of a Mobile-ID MSSP (a plain
// stand-in, not the MSSP service): it builds the registration and signature requests, and makes no
// network calls: every send is refused with an IOException, which callers treat as a failed request
// (no certificate, no signature).
package com.inet.xportal.protocol.signature.bcy;

import com.tomicalab.mobileid.datatype.DTBS;

import java.io.IOException;

import org.etsi.uri.TS102204.v1_1_2.MSS_RegistrationReqType;
import org.etsi.uri.TS102204.v1_1_2.MSS_RegistrationRespType;
import org.etsi.uri.TS102204.v1_1_2.MSS_SignatureReqType;
import org.etsi.uri.TS102204.v1_1_2.MSS_SignatureRespType;
import org.etsi.uri.TS102204.v1_1_2.MessagingModeType;

public class EtsiClient {

	private final String apId;
	private final String apPwd;
	private final String signatureUrl;
	private final String registrationUrl;

	public EtsiClient(String apId, String apPwd, String apUrl, String signatureUrl, String statusQueryUrl,
			String receiptUrl, String registrationUrl, String profileQueryUrl, String notificationUrl) {
		this.apId = apId;
		this.apPwd = apPwd;
		this.signatureUrl = signatureUrl;
		this.registrationUrl = registrationUrl;
	}

	public MSS_RegistrationReqType createRegistrationRequest(String apTransId, String msisdn, String signatureProfile) {
		MSS_RegistrationReqType request = new MSS_RegistrationReqType();
		request.setAP_ID(apId);
		request.setAP_PWD(apPwd);
		request.setAP_TransID(apTransId);
		request.setMSISDN(msisdn);
		request.setSignatureProfile(signatureProfile);
		return request;
	}

	public MSS_SignatureReqType createSignatureRequest(String apTransId, String msisdn, DTBS dtbs,
			String dataToBeDisplayed, String signatureProfile, String signatureAlgorithm, MessagingModeType mode) {
		MSS_SignatureReqType request = new MSS_SignatureReqType();
		request.setAP_ID(apId);
		request.setAP_PWD(apPwd);
		request.setAP_TransID(apTransId);
		request.setMSISDN(msisdn);
		request.setDataToBeSigned(dtbs);
		request.setDataToBeDisplayed(dataToBeDisplayed);
		request.setSignatureProfile(signatureProfile);
		request.setSignatureAlgorithm(signatureAlgorithm);
		request.setMessagingMode(mode);
		return request;
	}

	public MSS_RegistrationRespType send(MSS_RegistrationReqType request) throws IOException {
		throw new IOException("No MSSP service in this build: registration " + request.getAP_TransID() + " of "
				+ request.getMSISDN() + " to " + registrationUrl + " refused.");
	}

	public MSS_SignatureRespType send(MSS_SignatureReqType request) throws IOException {
		throw new IOException("No MSSP service in this build: signature " + request.getAP_TransID() + " of "
				+ request.getMSISDN() + " to " + signatureUrl + " refused.");
	}
}
