// Stand-in for the ETSI TS 102 204 v1.1.2 (Mobile Signature Service) JAXB type MSS_RegistrationRespType
// of the Mobile-ID SDK (vendor jar, not served by any registry): the certificates found for a user.
package org.etsi.uri.TS102204.v1_1_2;

public class MSS_RegistrationRespType {

	private final CertificateResponse[] certificateResponse = new CertificateResponse[0];

	public CertificateResponse[] getCertificateResponse() {
		return certificateResponse;
	}
}
