package com.inet.xportal.camel.util;

import com.inet.xportal.camel.CamelConstant;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;
import org.apache.shiro.util.StringUtils;

/**
 * AES file encryption of packages exchanged with the bridge. The AES key is derived from the
 * firm secret and a hex salt (PBKDF2); the hex IV goes with the package (CRYPTO-SALT, CRYPTO-IV).
 */
public final class CryptoUtil {

    private static final String KEY_ALGORITHM = "PBKDF2WithHmacSHA1";
    private static final String CIPHER = "AES/CBC/PKCS5Padding";
    private static final int ITERATIONS = 1000;
    private static final int KEY_SIZE = 128;

    private CryptoUtil() {
    }

    /**
     * True when the parameters carry both the salt and the IV of an encrypted package.
     */
    public static boolean cryptoSupported(Map<String, Object> params) {
        return params != null && params.get(CamelConstant.CRYPTO_SALT) != null
                && params.get(CamelConstant.CRYPTO_IV) != null;
    }

    /**
     * A new random salt of 16 bytes, as hex.
     */
    public static String saltHex() {
        byte[] salt = new byte[16];
        new SecureRandom().nextBytes(salt);
        return Hex.encodeHexString(salt);
    }

    /**
     * Encrypts the source file into the target file and returns the IV used, as hex.
     */
    public static String encrypted(String key, String salt, File source, File target) throws InvalidKeyException,
            NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException, InvalidAlgorithmParameterException,
            IllegalBlockSizeException, BadPaddingException, DecoderException, IOException {
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(CIPHER);
        cipher.init(Cipher.ENCRYPT_MODE, secretKey(key, salt), new IvParameterSpec(iv));
        crypt(cipher, source, target);
        return Hex.encodeHexString(iv);
    }

    /**
     * Decrypts the source file into the target file with the salt and IV (hex) it was encrypted
     * with.
     */
    public static void decrypted(String key, String salt, String iv, File source, File target) throws InvalidKeyException,
            NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException, InvalidAlgorithmParameterException,
            IllegalBlockSizeException, BadPaddingException, DecoderException, IOException {
        Cipher cipher = Cipher.getInstance(CIPHER);
        cipher.init(Cipher.DECRYPT_MODE, secretKey(key, salt), new IvParameterSpec(Hex.decodeHex(iv.toCharArray())));
        crypt(cipher, source, target);
    }

    private static SecretKeySpec secretKey(String key, String salt) throws NoSuchAlgorithmException,
            InvalidKeySpecException, DecoderException {
        char[] password = StringUtils.hasLength(key) ? key.toCharArray() : new char[0];
        PBEKeySpec spec = new PBEKeySpec(password, Hex.decodeHex(salt.toCharArray()), ITERATIONS, KEY_SIZE);
        byte[] encoded = SecretKeyFactory.getInstance(KEY_ALGORITHM).generateSecret(spec).getEncoded();
        return new SecretKeySpec(encoded, "AES");
    }

    private static void crypt(Cipher cipher, File source, File target) throws IOException, IllegalBlockSizeException,
            BadPaddingException {
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                byte[] part = cipher.update(buffer, 0, read);
                if (part != null) {
                    out.write(part);
                }
            }
            out.write(cipher.doFinal());
        }
    }
}
