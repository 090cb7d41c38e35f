/*
 * Checks the digital signatures embedded in a PDF byte array and reports them as JSON.
 * verifySignatures loads the document with PDFBox and hands each signature dictionary to
 * signatureInfo. signatureInfo copies the dictionary fields, parses the CMS container with Bouncy
 * Castle and checks each signer against its matching certificates through SignUtils. The same
 * array is used both for loading and for cutting out the signed ranges, so it must hold the
 * complete file.
 */
package com.inet.xportal.protocol.signature.verify;

import com.inet.xportal.signature.utils.SignUtils;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Collection;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Verifies the PKCS#7 signatures of a PDF held in memory: for each signature the signer
 * certificate is matched and the signature checked over the signed byte range.
 */
public class PDFSignatureVerifier {

    private static final Logger logger = LoggerFactory.getLogger(PDFSignatureVerifier.class);

    private final byte[] pdf;

    public PDFSignatureVerifier(byte[] pdf) {
        this.pdf = pdf;
    }

    /**
     * Result: "signatures" (one entry per signature: name, reason, location, contact, signTime,
     * subFilter, coversWholeDocument, verified, signs), "total" and "verified" (true when there is
     * at least one signature and all verify). A PDF that cannot be read gives total 0 and "error".
     */
    public JSONObject verifySignatures() {
        JSONObject result = new JSONObject();
        JSONArray signatures = new JSONArray();
        boolean allVerified = true;
        PDDocument document = null;
        try {
            document = PDDocument.load(pdf);
            for (PDSignature signature : document.getSignatureDictionaries()) {
                JSONObject item = signatureInfo(signature);
                // One unverified signature makes the whole result false. The loop keeps going so
                // every signature is still listed.
                allVerified &= item.getBoolean("verified");
                signatures.add(item);
            }
        } catch (Throwable e) {
            logger.warn("PDF signatures can not be read.", e);
            result.put("error", String.valueOf(e.getMessage()));
            allVerified = false;
        } finally {
            if (document != null) {
                try {
                    document.close();
                } catch (Exception e) {
                }
            }
        }
        result.put("total", signatures.size());
        // A PDF without signatures leaves allVerified true, so the size check is what makes it
        // report false.
        result.put("verified", allVerified && signatures.size() > 0);
        result.put("signatures", signatures);
        return result;
    }

    private JSONObject signatureInfo(PDSignature signature) {
        JSONObject item = new JSONObject();
        item.put("name", nvl(signature.getName()));
        item.put("reason", nvl(signature.getReason()));
        item.put("location", nvl(signature.getLocation()));
        item.put("contact", nvl(signature.getContactInfo()));
        item.put("signTime", signature.getSignDate() == null ? 0L : signature.getSignDate().getTimeInMillis());
        item.put("subFilter", nvl(signature.getSubFilter()));
        int[] range = signature.getByteRange();
        // The byte range is start1, length1, start2, length2, and the long sum avoids int
        // overflow. For example, 0, 1000, 9192, 808 in a 10000-byte file ends at 10000, so the
        // result is true. Only the end of the second segment is compared.
        item.put("coversWholeDocument", range != null && range.length == 4 && (long) range[2] + range[3] == pdf.length);

        JSONArray signs = new JSONArray();
        boolean verified = false;
        try {
            byte[] contents = signature.getContents(pdf);
            byte[] signedContent = signature.getSignedContent(pdf);
            CMSSignedData signedData;
            byte[] encapsulated = null;
            if ("adbe.pkcs7.sha1".equals(signature.getSubFilter())) {
                // the signed data holds the SHA-1 digest of the byte range
                signedData = new CMSSignedData(contents);
                encapsulated = (byte[]) signedData.getSignedContent().getContent();
            } else {
                // Other subfilters sign the byte range detached, so it is supplied as the content
                // the signer's digest is checked against.
                signedData = new CMSSignedData(new CMSProcessableByteArray(signedContent), contents);
            }
            // Starts true so each signer can be ANDed in. With no signers, signs stays empty and
            // the final check reports false.
            verified = true;
            for (SignerInformation signer : signedData.getSignerInfos().getSigners()) {
                @SuppressWarnings("unchecked")
                Collection<X509CertificateHolder> certs = signedData.getCertificates().getMatches(signer.getSID());
                boolean signerVerified = false;
                // Any one matching certificate that verifies clears the signer, and no match
                // leaves it false. Each certificate adds its own entry, so signs can outnumber
                // signers.
                for (X509CertificateHolder cert : certs) {
                    boolean ok = SignUtils.signVerify(signer, cert);
                    if (ok && encapsulated != null) {
                        // For the sha1 subfilter the CMS check alone is not enough: the
                        // encapsulated digest must also equal the SHA-1 of the signed range.
                        ok = Arrays.equals(encapsulated, MessageDigest.getInstance("SHA-1").digest(signedContent));
                    }
                    JSONObject sign = new JSONObject();
                    sign.put("subject", JSONObject.fromObject(SignUtils.getRDNInfo(cert.getSubject())));
                    sign.put("issuer", JSONObject.fromObject(SignUtils.getRDNInfo(cert.getIssuer())));
                    sign.put("verified", ok);
                    signs.add(sign);
                    signerVerified |= ok;
                }
                verified &= signerVerified;
            }
        } catch (Throwable e) {
            logger.warn("Signature {} can not be verified.", signature.getName(), e);
            // Any failure marks this signature unverified; entries already added to signs are
            // kept.
            verified = false;
        }
        item.put("verified", verified && signs.size() > 0);
        item.put("signs", signs);
        return item;
    }

    /**
     * Makes the text fields empty strings rather than null when the dictionary lacks them.
     */
    private static String nvl(String value) {
        return value == null ? "" : value;
    }
}
