// Stand-in for the ETSI TS 102 204 v1.1.2 (Mobile Signature Service) JAXB type SignatureType
// (the MSS_Signature of a signature response) of the Mobile-ID SDK (vendor jar, not served by any
// registry).
package org.etsi.uri.TS102204.v1_1_2;

public class SignatureType {

	private byte[] base64Signature;

	public byte[] getBase64Signature() {
		return base64Signature;
	}
}
