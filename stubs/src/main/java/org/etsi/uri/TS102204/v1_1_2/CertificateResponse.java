// Stand-in for the ETSI TS 102 204 v1.1.2 (Mobile Signature Service) JAXB type CertificateResponse
// of the Mobile-ID SDK (vendor jar, not served by any registry): one certificate of a registration
// response.
package org.etsi.uri.TS102204.v1_1_2;

public class CertificateResponse {

	private byte[] x509Certificate;

	public byte[] getX509Certificate() {
		return x509Certificate;
	}
}
