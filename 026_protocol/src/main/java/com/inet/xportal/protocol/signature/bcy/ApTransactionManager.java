/*
 * Holds one process-wide cache of ApTransaction items together with the settings read from
 * vgca-mpki.properties. Building the cache reads the AP id, password, URL, session length and
 * provider choice. When both a key store and a trust store load, it also installs a JVM-wide
 * default SSLContext whose key and trust managers try the JDK defaults first and the configured
 * stores second. The getters only read those fields, and getAppTx hands out a cached transaction
 * while it is still inside the session window.
 */
package com.inet.xportal.protocol.signature.bcy;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.inet.base.util.IoUtils;
import com.inet.xportal.protocol.util.SMSProviderUtil;
import com.inet.xportal.web.cache.impl.AbstractMemoryManager;
import com.inet.xportal.web.cache.impl.GGLoader;
import com.inet.xportal.web.util.XParamUtils;

import java.io.InputStream;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.Properties;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509KeyManager;
import javax.net.ssl.X509TrustManager;

import org.apache.pdfbox.io.IOUtils;

public enum ApTransactionManager
{
    INSTANCE;

    private final ApCacheManager instance = new ApCacheManager();

    public ApCacheManager atx()
    {
        return instance;
    }

    public String getApId()
    {
        return atx().apId;
    }

    public String getApPwd()
    {
        return atx().apPwd;
    }

    public String getApUrl()
    {
        return atx().apUrl;
    }

    public MpkiProvider getProvider()
    {
        return atx().provider;
    }

    public ApTransaction getAppTx(String k)
    {
        ApTransaction v = null;
        if (atx().contains(k)) {
            v = atx().getItem(k);
            // getTimeout is read as a timestamp in milliseconds. With getTimeout 1,000,000, now
            // 1,400,000 and the 300,000 default, 400,000 > 300,000, so the entry is removed and
            // null returned; at exactly 300,000 it is still returned.
            if (System.currentTimeMillis() - v.getTimeout() > atx().sessionTime) {
                v = null;
                atx().removeItem(k);
            }
        }

        return v;
    }

    public class ApCacheManager extends AbstractMemoryManager<ApTransaction>
    {
        private Long sessionTime = 300_000L;
        private String apUrl;
        private String apId;
        private String apPwd;
        private MpkiProvider provider;

        private ApCacheManager()
        {
            // The loader builds nothing for a key that is missing.
            super(30L, new GGLoader<ApTransaction>() {

                @Override
                public ApTransaction load(String key)
                {
                    return null;
                }
            });

            InputStream keyStoreStream = null;
            InputStream trustStoreStream = null;
            try {
                Properties prop = SMSProviderUtil.loadProperty("vgca-mpki.properties");
                if (prop != null) {
                    apId = prop.getProperty("ap.id");
                    apPwd = prop.getProperty("ap.pwd");
                    apUrl = prop.getProperty("ap.url");
                    // ap.session replaces the 300000 ms default. When it is missing, the default
                    // is kept.
                    sessionTime = XParamUtils.getLong(prop.getProperty("ap.session"), sessionTime);
                    // Any value other than MSSP, in any letter case, including a missing one,
                    // selects MpkiApProvider.
                    provider = "MSSP".equalsIgnoreCase(prop.getProperty("provider"))
                            ? new MpkiMsspProvider()
                            : new MpkiApProvider();

                    keyStoreStream= SMSProviderUtil.loadStream(prop.getProperty("keystore.name"));
                    if (keyStoreStream != null) {
                        String keyType = prop.getProperty("keystore.type");
                        String keyPwd = prop.getProperty("keystore.pwd");
                        // keystore.pwd must be set; a missing one throws NullPointerException
                        // here, which the catch below absorbs.
                        char[] keyPwdchars = keyPwd.toCharArray();

                        KeyStore keyStore = KeyStore.getInstance(keyType);

                        keyStore.load(keyStoreStream, keyPwdchars);

                        String algorithm = KeyManagerFactory.getDefaultAlgorithm();
                        // The configured store is wrapped by a SunX509 manager, while the
                        // default-algorithm manager is given no store; both are combined below.
                        X509KeyManager sunX509KeyManager = getKeyManager("SunX509", keyStore, keyPwdchars);
                        X509KeyManager sunJsseKeyManager = getKeyManager(algorithm, null, null);

                        // The trust store comes through a different loader than the key store, and
                        // without it no SSLContext is built even though the key store was loaded.
                        trustStoreStream = IoUtils.getResourceAsStream(prop.getProperty("truststore.name"));
                        if (trustStoreStream != null) {
                            String trustType = prop.getProperty("truststore.type");
                            String trustPwd = prop.getProperty("truststore.pwd");
                            char[] trustPwdchars = trustPwd.toCharArray();

                            KeyStore trustStore = KeyStore.getInstance(trustType);

                            trustStore.load(trustStoreStream, trustPwdchars);

                            X509TrustManager sunX509TrustManager = getTrustManager("SunX509", trustStore);
                            X509TrustManager sunJsseTrustManager = getTrustManager(algorithm, null);

                            // Order matters: the composites ask the default manager first and the
                            // configured one only when the first returns null. ImmutableList.of
                            // throws NullPointerException if either lookup found no X509 manager.
                            KeyManager[] keyManagers = new KeyManager[] {
                                    new CompositeX509KeyManager(ImmutableList.of(sunJsseKeyManager, sunX509KeyManager))
                            };

                            TrustManager[] trustStores = new TrustManager[] {
                                    new CompositeX509TrustManager(ImmutableList.of(sunJsseTrustManager, sunX509TrustManager))
                            };

                            SSLContext sslContext = SSLContext.getInstance("SSL");

                            sslContext.init(keyManagers, trustStores, null);

                            // From here on, every caller of SSLContext.getDefault() in the JVM,
                            // not only this provider, gets these managers.
                            SSLContext.setDefault(sslContext);

                        }

                    }
                }
                else {
                    // Without the properties file the AP provider is used, apId, apPwd and apUrl
                    // stay null, and sessionTime keeps its default.
                    provider = new MpkiApProvider();
                }
            }
            catch (Exception e) {
                // fall back to the AP provider only when the failure came before the configured one
                // was chosen (a failing key or trust store keeps it, without the SSL context)
                if (provider == null) {
                    provider = new MpkiApProvider();
                }
            }
            finally {
                // Both streams are closed on every path, including after a failed load.
                IOUtils.closeQuietly(keyStoreStream);
                IOUtils.closeQuietly(trustStoreStream);
            }
        }

        private X509KeyManager getKeyManager(String algorithm, KeyStore keyStore, char[] pwd) throws Exception
        {
            KeyManagerFactory factory = KeyManagerFactory.getInstance(algorithm);
            factory.init(keyStore,pwd);
            // Returns the first X509KeyManager among the factory's managers, or null when it
            // yields none.
            return Iterables.getFirst(Iterables.filter(Arrays.asList(factory.getKeyManagers()), X509KeyManager.class), null);
        }

        private X509TrustManager getTrustManager(String algorithm, KeyStore keyStore) throws Exception
        {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(algorithm);
            factory.init(keyStore);
            return Iterables.getFirst(Iterables.filter(Arrays.asList(factory.getTrustManagers()), X509TrustManager.class), null);
        }
    }
}
