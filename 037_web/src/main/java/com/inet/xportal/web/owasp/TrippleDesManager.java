/*
 * Wraps triple DES for two uses: texts tied to a request, and Java-serialized objects turned into
 * encrypted bytes and back. The single instance owns one TrippleDesSecure. message2Bytes
 * serializes and then encrypts with the byte overload, and bytes2Message decrypts and then
 * deserializes with the same overload, so the two must be used as a pair. Each operation asks
 * TrippleDesUtil for a new cipher and key instead of keeping one.
 */
package com.inet.xportal.web.owasp;

import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.xdb.util.TrippleDesUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.servlet.http.HttpServletRequest;

/**
 * Triple DES of query strings and cluster messages. Texts are Base64; the key is the one
 * ConfigureLoader gives for the request ([main] encryptionKey, or one made from the session), the
 * configured key for byte data.
 */
public enum TrippleDesManager {

    /**
     * An enum constant, so there is one manager, and one TrippleDesSecure, per class loader.
     */
    INSTANCE;

    private final TrippleDesSecure secure = new TrippleDesSecure();

    public TrippleDesSecure secure() {
        return secure;
    }

    /**
     * The serialized object, encrypted.
     */
    public byte[] message2Bytes(Object message) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(message);
        // Closing flushes the object stream's buffered data; reading the bytes before that could
        // give an incomplete stream.
        out.close();
        return secure.encrypt(bytes.toByteArray());
    }

    /**
     * The object of message2Bytes.
     */
    public Object bytes2Message(byte[] data) throws Exception {
        // Decryption comes first, so wrong key material or damaged data fails here or in
        // readObject.
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(secure.decrypt(data)));
        try {
            return in.readObject();
        } finally {
            // Runs even when readObject throws, so the stream is always closed.
            in.close();
        }
    }

    public class TrippleDesSecure {

        /**
         * The casts below rely on this order: element 0 is the Cipher and element 1 is the
         * SecretKey.
         */
        private Object[] cipher(HttpServletRequest request) throws Exception {
            return TrippleDesUtil.getCipher(ConfigureLoader.INSTANCE.ini().getEncryptionKey(request));
        }

        public String encrypt(HttpServletRequest request, String text) {
            try {
                Object[] cipher = cipher(request);
                return TrippleDesUtil.encrypt((Cipher) cipher[0], (SecretKey) cipher[1], text);
            } catch (Exception e) {
                // Any failure is wrapped in an unchecked exception, so text callers need no throws
                // clause; the byte overloads pass the checked exception on instead.
                throw new IllegalStateException("Text is not encrypted", e);
            }
        }

        public String decrypt(HttpServletRequest request, String text) {
            try {
                Object[] cipher = cipher(request);
                return TrippleDesUtil.decrypt((Cipher) cipher[0], (SecretKey) cipher[1], text);
            } catch (Exception e) {
                throw new IllegalStateException("Text is not decrypted", e);
            }
        }

        public byte[] encrypt(byte[] data) throws Exception {
            // A null request, so the key is not taken from any session.
            Object[] cipher = cipher(null);
            return TrippleDesUtil.encrypt((Cipher) cipher[0], (SecretKey) cipher[1], data);
        }

        public byte[] decrypt(byte[] data) throws Exception {
            Object[] cipher = cipher(null);
            return TrippleDesUtil.decrypt((Cipher) cipher[0], (SecretKey) cipher[1], data);
        }
    }
}
