/*
 * Extracts signer details from an X.509 certificate into a FirmSignature. The certificate comes
 * either as Base64 text or as the first entry of a PKCS12 keystore file. Both entry points hand
 * the certificate to getX509Certificate, which reads the subject name, serial number and validity
 * period.
 */
package com.inet.xportal.module.web.util;

import com.inet.xportal.module.web.model.FirmSignature;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Enumeration;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SignatureUtils {

	private static final Logger logger = LoggerFactory.getLogger(SignatureUtils.class);

	/**
	 * Expects the Base64 encoding of a certificate. Any decode or parse failure is logged and
	 * returns null. On success, the original Base64 text is kept as the sign-verify value.
	 */
	public static FirmSignature getFromX509Certificate(String signServer) {
		try {
			InputStream in = new ByteArrayInputStream(Base64.getDecoder().decode(signServer));
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			X509Certificate cert = (X509Certificate) cf.generateCertificate(in);
			FirmSignature sign = getX509Certificate(cert);
			sign.setSignVerify(signServer);
			return sign;
		} catch (Exception e) {
			logger.error("Can't get certificate: {}", e);
			return null;
		}
	}

	/**
	 * Returns null when the file does not exist. A wrong password or a bad file propagates as an
	 * exception.
	 */
	public static FirmSignature getFromSignKey(File signPath, String password) throws IOException, NoSuchAlgorithmException, CertificateException, KeyStoreException, InvalidNameException {
		if (!signPath.exists()) return null;
		
		KeyStore p12 = KeyStore.getInstance("PKCS12");
		try (InputStream keyIn = new FileInputStream(signPath)) {
			p12.load(keyIn, password.toCharArray());
		}

		Enumeration<String> aliases = p12.aliases();
		// Only the first alias is used. An empty keystore makes nextElement throw
		// NoSuchElementException.
		String alias = aliases.nextElement();
		Certificate certificate = p12.getCertificate(alias);
		X509Certificate cert = (X509Certificate) certificate;
		return getX509Certificate(cert);
	}

	/**
	 * A null certificate yields an empty FirmSignature rather than null.
	 */
	private static FirmSignature getX509Certificate(X509Certificate cert) throws InvalidNameException {
		FirmSignature signature = new FirmSignature();
		if (null != cert) {
			logger.debug("Certificate: {}", cert.toString());
			LdapName ldapDN = new LdapName(cert.getSubjectDN().getName());
			for (Rdn rdn : ldapDN.getRdns()) {
				String rdnValue = (null != rdn.getValue()) ? rdn.getValue().toString() : "";
				String rdnType = rdn.getType();
				if (null != rdnValue) {
					// A value prefixed "MST:" supplies the tax code after those four characters,
					// so "MST:0101" gives "0101". This check runs for every RDN type.
					if (rdnValue.startsWith("MST:")) {
						signature.setTaxCode(rdnValue.substring(4));
					}
					// RDN types are compared case-sensitively. CN gives the signer name, O gives
					// the issuer field, and EMAILADDRESS gives the email.
					if ("CN".equals(rdnType)) {
						signature.setSignName(rdnValue);
					} else if ("O".equals(rdnType)) {
						signature.setSignIssued(rdnValue);
					} else if ("EMAILADDRESS".equals(rdnType)) {
						signature.setEmail(rdnValue);
					}
				}
			}
			// The serial number is stored twice: in decimal as the name and in uppercase hex as
			// the serial. For example, 255 gives "255" and "FF".
			signature.setName(cert.getSerialNumber().toString());
			signature.setSerial(cert.getSerialNumber().toString(16).toUpperCase());
			// Validity dates are stored as epoch milliseconds.
			signature.setValidDateFrom(cert.getNotBefore().getTime());
			signature.setValidDateTo(cert.getNotAfter().getTime());
		}
		return signature;
	}
}
