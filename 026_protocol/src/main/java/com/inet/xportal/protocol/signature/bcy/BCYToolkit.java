/*
 * Certificate lookup and PDF signing for the BCY issuer, keyed by a phone number. The provider
 * chosen in ApTransactionManager returns the certificate as Base64, which CertificateInfo parses.
 * Signing embeds that single certificate as the chain and hands PdfSignature an external signer,
 * so the PDF digest is sent out and only signature bytes come back from the provider. Timestamps
 * are requested from the TSA URL in this package's Constants.
 */
package com.inet.xportal.protocol.signature.bcy;

import com.inet.xportal.protocol.signature.CertificateInfo;
import com.inet.xportal.protocol.signature.pdf.PdfExternalContentSigner;
import com.inet.xportal.protocol.signature.pdf.PdfSigUtils;
import com.inet.xportal.protocol.signature.pdf.PdfSignature;
import com.inet.xportal.protocol.signature.pdf.PdfVisualSignatureGenerator;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Base64;

import net.sf.json.JSONObject;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper class for certificate<br/>
 */
public class BCYToolkit
{
    private static final Logger logger = LoggerFactory.getLogger(BCYToolkit.class);

    /**
     * Returns null when the provider finds no certificate for the phone.
     */
    public static X509Certificate getCertificate(final String phone) throws Exception
    {
        String cert= getCertStr(phone);
        if (cert != null && StringUtils.hasLength(cert)) {
            return CertificateInfo.certificate(cert);
        }
        return null;
    }

    public static String getCertStr(final String phone)
    {
        // the provider of vgca-mpki.properties looks the certificate up (MSSP: from its live
        // transaction, registering one when there is none)
        return ApTransactionManager.INSTANCE.getProvider().getCertificate(phone);
    }

    /**
     * Needs a certificate: with none, c is null and getEncoded throws NullPointerException.
     */
    public static JSONObject loadCertInfo(String phone) throws Exception
    {
        X509Certificate c = getCertificate(phone);
        // 'data' holds the certificate re-encoded from its parsed DER form, next to the fields
        // CertificateInfo extracts.
        JSONObject clientCert = CertificateInfo.getCertInfo(c);
        clientCert.put("data", Base64.getEncoder().encodeToString(c.getEncoded()));
        return clientCert;
    }

    /**
     * data must be the Base64 certificate itself; it is returned unchanged under 'data' beside the
     * parsed subject fields.
     */
    public static JSONObject getCertInfo(final String data) throws Exception
    {
        X509Certificate certificate = CertificateInfo.certificate(data);
        JSONObject json = CertificateInfo.getCertInfo(certificate);
        json.put("data", data);
        return json;
    }

    public static void signPDF(final OutputStream output, final String phone, final InputStream pdf, final InputStream image, String extraInfo, String messageToBeDisplayed, float[] xyl, int pageNo) throws Exception
    {
        // Forwards to the stream-first overload with the arguments reordered.
        signPDF(pdf, output, phone, messageToBeDisplayed, image, xyl, pageNo);
    }
    public static void signPDF(InputStream is, final OutputStream output, String phone, final String messageToBeDisplayed, InputStream image,float[] xyl, int pageNo) throws Exception
    {
        X509Certificate cert =  getCertificate(phone);
        // A null or empty certificate string from the provider ends here as this exception.
        if (cert == null) throw new Exception("Certificate is not found");
        java.security.cert.Certificate[] chain = new Certificate[1];
        chain[0] = cert;

        PdfVisualSignatureGenerator visualSigGenerator = new PdfVisualSignatureGenerator(image, pageNo, PdfVisualSignatureGenerator.buildRectangle(xyl));
        // getSignature runs when PdfSignature needs the signature value. It wraps the computed
        // digest in a DER structure tagged with the hash of getSignAlg and sends that structure to
        // the provider.
        PdfSignature.signPDFExternal(is, output, chain, new PdfExternalContentSigner(PdfSigUtils.SHA256_RSA) {
            @Override
            public byte[] getSignature()
            {
                try {
                    byte[] bytes = PdfSigUtils.toDEREncoded(computeDigest(), PdfSigUtils.getHashAlg(getSignAlg()));
                    String data = Base64.getEncoder().encodeToString(bytes);
                    logger.debug("Hash to sign {}", data);
                    byte[] signature = BCYToolkit.signPDF(phone, messageToBeDisplayed, bytes);
                    return signature;
                } catch (Exception e) {
                    // Any failure, including one from the provider, is logged and turns into a
                    // null signature rather than an exception.
                    logger.error("Sign pdf failed {}", e);
                    return null;
                }

            }
        }, Constants.VGCA_TSA_URL, null, visualSigGenerator);
    }

    public static byte[] signPDF(String phone, String displayed, byte[] digest)
    {
        // Logs phone, message and the Base64 digest at debug level before sending; displayed must
        // not be null, since its length is checked next.
        logger.debug("Sign {}", String.format("phone %s, messageToBeDisplayed %s, message %s",
                phone,
                displayed,
                Base64.getEncoder().encodeToString(digest)));

        // the displayed message is cut to 100 characters
        if (displayed.length() > 100) displayed = displayed.substring(0, 100);

        return ApTransactionManager.INSTANCE.getProvider().signPDF(phone, displayed, digest);
    }
}
