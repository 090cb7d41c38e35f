package com.inet.xportal.protocol.signature.viettel.utils;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

/**
 * The MAC of a request to the AP web service: an RSA signature of the request text.
 */
public class MacUtils {

    /**
     * The RSA private key of a Base64 PKCS#8 text.
     */
    public static PrivateKey getPrivateKeyFromString(String key) throws Exception {
        byte[] encoded = Base64.getMimeDecoder().decode(key);
        return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(encoded));
    }

    /**
     * The Base64 SHA1withRSA signature of the UTF-8 text.
     */
    public static String creMsgSig(String data, PrivateKey privateKey) throws Exception {
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(privateKey);
        signature.update(data.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(signature.sign());
    }
}
