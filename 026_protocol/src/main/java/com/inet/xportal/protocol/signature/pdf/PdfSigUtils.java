package com.inet.xportal.protocol.signature.pdf;

import com.inet.xportal.protocol.signature.common.SigUtils;

import java.io.IOException;

/**
 * The signing functions of {@link SigUtils} under the names the pdf signers use.
 */
public class PdfSigUtils extends SigUtils {

    /**
     * The hash algorithm of a signature algorithm, e.g. "SHA256withRSA" gives "SHA-256".
     */
    public static String getHashAlg(String signAlg) {
        return getHashAlgorithm(signAlg);
    }

    /**
     * The DER-encoded DigestInfo of a digest, for PKCS #1 v1.5 signing.
     */
    public static byte[] toDEREncoded(byte[] messageDigest, String hashAlg) throws IOException {
        return toDerEncoded(messageDigest, hashAlg);
    }
}
