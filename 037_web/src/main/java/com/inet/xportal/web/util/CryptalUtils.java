package com.inet.xportal.web.util;

import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.owasp.TrippleDesManager;

import javax.servlet.http.HttpServletRequest;

import org.apache.shiro.codec.Base64;
import org.apache.shiro.util.StringUtils;

/**
 * Encrypted values are tied to the request passed in, so decrypting needs a matching request.
 */
public final class CryptalUtils {


    /**
     * Encrypt {@code data} object to {@link String} request-related
     *
     * @param data is object data
     * @param request is {@link HttpServletRequest} request-related
     * @return {@link String} encrypted
     */
    public static <T> String encrypt2String(T data, HttpServletRequest request) {
        // The object is first serialized to JSON, and that text is encrypted.
        return encrypt2String(JSONUtils.toString(data), request);
    }

    /**
     * Encrypt {@code data} {@link String} to {@link String} request-related
     *
     * @param data is {@link String}
     * @param request is {@link HttpServletRequest} request-related
     * @return {@link String} encrypted
     */
    public static String encrypt2String(String data, HttpServletRequest request) {
        // The result is Base64 of the secured text's bytes in the platform default charset.
        // decrypt2String undoes the Base64 before decrypting.
        return Base64.encodeToString(HttpRequestUtil.paramSecured(request, data).getBytes());
    }

    /**
     * Decrypt {@code data} {@link String} to {@link String} request-related
     *
     * @param data is {@link String}
     * @param request is {@link HttpServletRequest} request-related
     * @return {@link String} decrypted
     */
    public static String decrypt2String(String data, HttpServletRequest request) {
        try {
            // Null or empty input, empty decoded text and any decryption failure all give null,
            // never an exception. As encrypt2String, it decrypts only when query strings are
            // encrypted ([main] encryptionKey).
            if(!StringUtils.hasLength(data)) {
                return null;
            }
            String code = Base64.decodeToString(data);
            if(!StringUtils.hasLength(code)) {
                return null;
            }
            return ConfigureLoader.INSTANCE.queryStringEncrypted() ? TrippleDesManager.INSTANCE.secure().decrypt(request, code) : code;
        }catch (Exception ex) {
            return null;
        }
    }

    /**
     * Decrypt {@code data} {@link String} to object {@link T} request-related
     *
     * @param data is encrypted {@link T}
     * @param ref {@link Class<T>} is {@link T} reference
     * @param request is {@link HttpServletRequest} request-related
     * @return {@link T} is decrypted from {@code data} or null
     */
    public static <T> T decrypt2Object(String data, Class<T> ref, HttpServletRequest request) {
        try {
            // A failed decryption gives null here, so JSON parsing is skipped and null is
            // returned.
            data = decrypt2String(data, request);
            if(!StringUtils.hasLength(data)) {
                return null;
            }
            return JSONUtils.toObject(data, ref);
        }catch (Exception ex) {
            return null;
        }
    }
}
