/*
 * Groups a subject name bean and an issuer name bean with a verification flag, which stays false
 * until setVerified changes it.
 */
package com.inet.xportal.document.data;

public class SignatureItem {
	private RDNItem subject;
	private RDNItem issuer;
	private boolean verified = false;

	public RDNItem getSubject() {
		return subject;
	}

	public void setSubject(final RDNItem subjects) {
		subject = subjects;
	}

	public RDNItem getIssuer() {
		return issuer;
	}

	public void setIssuer(final RDNItem issuers) {
		issuer = issuers;
	}

	public boolean isVerified() {
		return verified;
	}

	public void setVerified(final boolean verifieds) {
		verified = verifieds;
	}

}
