/*
 * Turns a Base64 X.509 certificate into an X509Certificate and flattens its subject into a
 * JSONObject. getCertInfo copies every key=value part of the subject DN into the result, then adds
 * signerName, companySign and email. Email comes from EMAILADDRESS unless a subject alternative
 * name holding '@' replaces it.
 */
package com.inet.xportal.protocol.signature;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;

import net.sf.json.JSONObject;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper class for certificate<br/>
 */
public class CertificateInfo
{
    protected static final Logger logger = LoggerFactory.getLogger(CertificateInfo.class);


    /**
     * The input must be bare Base64 of the encoded certificate, because the basic decoder throws
     * IllegalArgumentException on line breaks or a PEM header.
     */
    public static X509Certificate certificate(final String certStr) throws Exception
    {
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        ByteArrayInputStream inStream = new ByteArrayInputStream(Base64.getDecoder().decode(certStr));
        return (X509Certificate) cf.generateCertificate(inStream);
    }

    public static JSONObject getCertInfo(final X509Certificate cert) throws Exception
    {
        String signerName = "";
        String companySign = "";
        String email = "";
        JSONObject json = new JSONObject();
        if (cert != null) {
            // The DN is split on commas, so 'CN=Signer, O=Org' gives CN=Signer and O=Org after
            // trimming; a part that does not split on '=' into exactly two pieces is dropped.
            String[] subjectDNs = cert.getSubjectDN().getName().split(",");
            if (subjectDNs.length > 0) {
                for (String e : subjectDNs) {
                    if (StringUtils.hasLength(e) && e.contains("=")) {
                        String[] items = e.split("=");
                        if (items.length == 2) {
                            String key = items[0].trim();
                            String value = items[1].trim();
                            json.put(key, value);
                            if (("CN").equals(key)) signerName = value;
                            if (("O").equals(key)) companySign = value;
                            if (("EMAILADDRESS").equals(key)) email = value;
                        }
                    }
                }
            }

            if (!CollectionUtils.isEmpty(cert.getSubjectAlternativeNames())) {
                String mail = cert.getSubjectAlternativeNames().toString().replace("[", "").replace("]", "");
                String [] mails = mail.split(",");
                for (int i = 0 ; i < mails.length ; i ++) {
                    if (mails[i].contains("@")) mail = mails[i];
                }
                if (mail.contains("@")) email = mail.trim();
            }
        }
        // These three keys are always set, as empty strings when the certificate is null.
        json.put("signerName", signerName);
        json.put("companySign", companySign);
        json.put("email", email);
        return json;
    }
}
