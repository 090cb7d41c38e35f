// Stand-in for the ETSI TS 102 204 v1.1.2 (Mobile Signature Service) JAXB type MSS_SignatureRespType
// of the Mobile-ID SDK (vendor jar, not served by any registry): the MSSP transaction id and the
// signature.
package org.etsi.uri.TS102204.v1_1_2;

public class MSS_SignatureRespType {

	private String msspTransID;
	private SignatureType mssSignature;

	public String getMSSP_TransID() {
		return msspTransID;
	}

	public SignatureType getMSS_Signature() {
		return mssSignature;
	}
}
