/*
 * Reads LDAP connection and mail-domain settings for the portal and turns them into the forms
 * callers need. Each getter passes a key and a fallback to the inherited getProperty. The stored
 * values are reached through the pair-value business object given to the superclass. Most getters
 * return the string as read, but getBase builds a dc= search base from up to three parts, the two
 * flags are parsed as booleans, and getPassword decrypts the stored password. The class is a
 * single injected instance, so every caller sees the same settings.
 */
package com.inet.xportal.ldap.web.core;

import com.inet.xportal.nosql.web.bo.AbstractPairValueBO;
import com.inet.xportal.nosql.web.provider.CloudConfigAbstraction;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.xdb.util.TrippleDesUtil;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.shiro.util.StringUtils;

@Singleton
public class LDAPConfigManager extends CloudConfigAbstraction {

    @Inject
    protected LDAPConfigManager(@ContentContext(context = "CloudPairValue") AbstractPairValueBO bo) {
        super(bo, "cloud-management-ldap-config", "ldap.properties");

    }

    public String getServer() {
        String server = getProperty("ldap.server", "172.16.2.105");

        return server;
    }

    public String getBase() {
        String base = getProperty("ldap.base.1", "example");

        String base2 = getProperty("ldap.base.2", "");

        String base3 = getProperty("ldap.base.3", "");

        String value = null;
        // Parts join in order 1, 2, 3, and part 3 is used even when part 2 is empty: base "corp",
        // base2 "", base3 "vn" gives "dc=corp,dc=vn", while all three set, with base2 "x", gives
        // "dc=corp,dc=x,dc=vn".
        if (StringUtils.hasLength(base3)) {
            value = StringUtils.hasLength(base2) ? String.format("dc=%s,dc=%s,dc=%s", base, base2, base3)
                    : String.format("dc=%s,dc=%s", base, base3);
        } else if (StringUtils.hasLength(base2)) {
            value = String.format("dc=%s,dc=%s", base, base2);
        } else {
            value = String.format("dc=%s", base);
        }

        return value;
    }

    public boolean isPooled() {
        String pool = getProperty("ldap.pool", "true");

        // Only a value equal to "true", ignoring case, gives true; any other text, such as "yes",
        // gives false.
        return Boolean.parseBoolean(pool);
    }

    public boolean isReadonly() {
        String readonly = getProperty("ldap.read", "true");

        return Boolean.parseBoolean(readonly);
    }

    public String getDomainAdmin() {
        String admin = getProperty("ldap.domain.admin", "admin");

        return admin;
    }

    public String getUserName() {
        String name = getProperty("ldap.user", "");

        return name;
    }

    public String getPassword() {
        String pwd = getProperty("ldap.password", "");
        // An empty stored password skips decryption and is returned empty; otherwise it is
        // decrypted with triple DES using the encryption key from the loaded ini configuration.
        if (StringUtils.hasLength(pwd)) {
            try {
                Object[] param = TrippleDesUtil.getCipher(ConfigureLoader.INSTANCE.ini().getEncryptionKey(null));
                pwd = TrippleDesUtil.decrypt((Cipher) param[0], (SecretKey) param[1], pwd);
            } catch (Exception e) {
            }
        }

        return pwd;
    }

    public String getPostfixTransport() {
        String value = getProperty("mail.postfixTransport", "virtual:");

        return value;
    }

    public String getMaxAlias() {
        String value = getProperty("mail.maxAlias", "100");

        return value;
    }

    public String getMaxMail() {
        String value = getProperty("mail.maxMail", "25");

        return value;
    }

    public String getMaxQuota() {
        String value = getProperty("mail.maxQuota", "100");

        return value;
    }

    public String getDomainHome() {
        String value = getProperty("mail.domainHome", "/home/vmail/domains");

        return value;
    }

    public String getOtherTransport() {
        String value = getProperty("mail.otherTransport", "phamm:");

        return value;
    }

    public String getSpamKillLevel() {
        String value = getProperty("mail.spamKillLevel", "6.0");

        return value;
    }

    public String getSpamTagLevel() {
        String value = getProperty("mail.spamTagLevel", "-9999");

        return value;
    }

    public String getSpamTag2Level() {
        String value = getProperty("mail.spamTag2Level", "5.5");

        return value;
    }
}
