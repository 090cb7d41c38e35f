package com.inet.base.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

/**
 * Password hashes in the LDAP userPassword form "{SCHEME}base64".
 */
public final class DigestUtils {

    private DigestUtils() {
    }

    /**
     * Hashes the password with MD5, SHA, SMD5 or SSHA; the salted schemes ("S" first) append 4
     * random salt bytes to the password and to the digest.
     */
    public static String getPassword(String scheme, String password) {
        String name = scheme.toUpperCase();
        boolean salted = name.startsWith("S") && !"SHA".equals(name);
        String algorithm = (salted ? name.substring(1) : name).equals("MD5") ? "MD5" : "SHA-1";
        try {
            byte[] salt = new byte[salted ? 4 : 0];
            new SecureRandom().nextBytes(salt);
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            digest.update(password.getBytes(StandardCharsets.UTF_8));
            digest.update(salt);
            byte[] hash = digest.digest();
            byte[] value = new byte[hash.length + salt.length];
            System.arraycopy(hash, 0, value, 0, hash.length);
            System.arraycopy(salt, 0, value, hash.length, salt.length);
            return "{" + name + "}" + Base64.getEncoder().encodeToString(value);
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
    }
}
