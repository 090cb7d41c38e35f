/*
 * Triple DES helpers that shape a key string into DESede key material, build a cipher and secret
 * key from it, and encrypt or decrypt bytes or Base64 text. getCipher returns the pair that the
 * encrypt and decrypt methods take. Each of those methods re-initialises the Cipher before use, so
 * one pair serves both directions but must not be shared by concurrent callers.
 */
package com.inet.xportal.xdb.util;

import com.inet.base.util.StringUtils;

import java.security.SecureRandom;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

import org.apache.commons.codec.binary.Base64;

public class TrippleDesUtil {

    private static final String UNICODE_FORMAT = "UTF-8";
    private static final String DESEDE_ENCRYPTION_SCHEME = "DESede";
    private static final String ENCRYPT_DEFAULT_KEY = "CHANGE_ME_24_CHAR_DESKEY";  

    /**
     * Random key of the default key's length, made from its characters.
     * 
     * @return
     */
    public static String trippleKey() {
    	String trippleKey = "";
    	
    	char[] chars = ENCRYPT_DEFAULT_KEY.toCharArray();
    	
    	int charSize = chars.length;
    	    	
    	Random random = new SecureRandom();
    	
    	// Each character is drawn independently from the default key's characters, so repeats are
    	// possible.
    	for (int i = 0; i < charSize; ++i) {
    		trippleKey += chars[random.nextInt(charSize)];
    	}
    	
    	return trippleKey;
    }
    
    /**
     * Keys shorter than 24 are padded with the start of the default key;
     * longer keys are cut at the front to a multiple of 8.
     * 
     * @param key
     * @return
     */
	public static String trippleKey(String key) {
		// A 5-character key gets the first 19 characters of the default key appended to reach 24.
		// A 30-character key loses its first 6 and becomes 24, while 32 stays as is. DESedeKeySpec
		// reads only the first 24 bytes.
		if (key.length() < 24) {
			key += ENCRYPT_DEFAULT_KEY.substring(0, 24 - key.length());
		} else {
			int remainder = key.length() % 8;
			if (remainder > 0) {
				key = key.substring(remainder);
			}
		}

		return key;
	}

    /**
     * Encrypts with the default key; returns the input unchanged on failure.
     * 
     * @param password
     * @return
     */
	public static String encrypt(String password) {
		try {
			Object[] encrypterNDecrpter = getCipher(trippleKey(ENCRYPT_DEFAULT_KEY));

			return encrypt((Cipher) encrypterNDecrpter[0], (SecretKey) encrypterNDecrpter[1], password);
		} catch (Exception e) {
		}
		return password;
	}
    
    public static Object[] getCipher (String passwordKey) throws Exception {
    	
    	// A key with no length falls back to the default key.
    	DESedeKeySpec spec = new DESedeKeySpec(
    			StringUtils.hasLength(passwordKey) ? 
    					trippleKey(passwordKey).getBytes(UNICODE_FORMAT)
    					: trippleKey(ENCRYPT_DEFAULT_KEY).getBytes(UNICODE_FORMAT)
    			);
    	
        SecretKeyFactory factory = SecretKeyFactory.getInstance(DESEDE_ENCRYPTION_SCHEME);
        
        // Only the algorithm name is given, so mode and padding are the provider's defaults.
        Cipher cipher = Cipher.getInstance(DESEDE_ENCRYPTION_SCHEME);
        
        SecretKey key = factory.generateSecret(spec);
        
		return new Object[] {cipher, key};
    }
    
    public static String encrypt(Cipher cipher, SecretKey key, String unencryptedString) throws Exception {
    	
        // The plain text is taken as UTF-8 bytes and the cipher text is returned as Base64.
        byte[] encryptedText = encrypt(cipher, key, unencryptedString.getBytes(UNICODE_FORMAT));
        
        return new String(Base64.encodeBase64(encryptedText));
    }
    
    public static byte[] encrypt(Cipher cipher, SecretKey key, byte[] plainText) throws Exception {
    	
        cipher.init(Cipher.ENCRYPT_MODE, key);
        
        return cipher.doFinal(plainText);
    }
    
    public static String decrypt(Cipher cipher, SecretKey key, String encryptedText) throws Exception {
    	
    	// Reverses the string form of encrypt: Base64 decode, decrypt, then read the bytes as
    	// UTF-8.
    	byte[] decryptedText = decrypt(cipher, key, Base64.decodeBase64(encryptedText.getBytes()));
    	
    	return new String(decryptedText, UNICODE_FORMAT);
    }
    
    public static byte[] decrypt(Cipher cipher, SecretKey key, byte[] encryptedText) throws Exception {
    	
        cipher.init(Cipher.DECRYPT_MODE, key);
        
        return cipher.doFinal(encryptedText);
    }
}
