/*
 * Decides whether the registered license has expired. It reads license-registered.txt from the
 * property file path, decrypts it with Triple DES using the configured encryption key, and maps
 * the JSON to a LicenseDTO. A parsed license is kept in a field. A failed or empty read leaves
 * that field null, so each later call retries the file. A missing license counts as expired, and
 * an expiry time of zero or less means it never expires.
 */
package com.inet.xportal.web.license;

import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.util.JSONUtils;
import com.inet.xportal.xdb.util.PropertyFileUtil;
import com.inet.xportal.xdb.util.TrippleDesUtil;

import java.io.FileInputStream;
import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.inject.Named;
import javax.inject.Singleton;

import org.apache.commons.io.IOUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 检查注册许可证是否过期
 */
@Singleton
@Named("ExpiredRegistration")
public class ExpiredRegistration {
    private static final Logger logger = LoggerFactory.getLogger(ExpiredRegistration.class);
    public static final String LICENSE_FILE_REGISTERED = "license-registered.txt";
    /**
     * Filled on the first successful read and not reloaded afterwards, so later changes to the
     * file are not seen by this instance.
     */
    private LicenseDTO licenseDTO = null;

    private LicenseDTO getLicense()
    {
        if (this.licenseDTO == null) {
            String path = PropertyFileUtil.getPropertyFilePath(LICENSE_FILE_REGISTERED);
            FileInputStream fileInputStream = null;
            try {
                fileInputStream = new FileInputStream(path);
                // Read with the platform default charset; the content is passed whole to
                // decryption.
                String jsonLicense = IOUtils.toString(fileInputStream, Charset.defaultCharset());
                if (StringUtils.hasLength(jsonLicense)) {
                    logger.debug("File data : {}", jsonLicense);
                    // getCipher yields an array holding the Cipher in its first slot and the
                    // SecretKey in its second, as the casts below rely on.
                    Object[] ciper = TrippleDesUtil.getCipher(ConfigureLoader.INSTANCE.ini().getEncryptionKey(null));
                    String decryptString = TrippleDesUtil.decrypt((Cipher)ciper[0], (SecretKey)ciper[1], jsonLicense);
                    logger.debug("File decrypted : {}", decryptString);
                    if (StringUtils.hasLength(decryptString))
                        this.licenseDTO = JSONUtils.toObject(decryptString, LicenseDTO.class);
                }
            }
            catch (Throwable e)
            {
                // Any failure, a missing file or a bad key among them, leaves no license cached.
                this.licenseDTO = null;
                logger.warn("Read file {} fail", path, e);
            } finally {
                IOUtils.closeQuietly(fileInputStream);
            }
        }
        return this.licenseDTO;
    }

    public final boolean expired()
    {
        if (getLicense() == null) {
            return true;
        }
        // Example: with expiredTime 1000 and the clock past 1000 ms the result is true; with
        // expiredTime 0 the check is skipped and the result is false.
        if (this.licenseDTO.getExpiredTime() > 0L) {
            return this.licenseDTO.getExpiredTime() < System.currentTimeMillis();
        }
        return false;
    }
}
