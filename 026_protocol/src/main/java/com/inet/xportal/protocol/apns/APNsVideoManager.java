/*
 * Holds a second APNs connection pool that is used only for video notifications. Its certificate,
 * passphrase, host flag and topic are set through its own register and are independent of
 * APNsManager. Until register stores a certificate and a non-empty passphrase, enabled() is false
 * and open() throws. Senders borrow clients named "apns-video" through open() and return them
 * through close().
 */
package com.inet.xportal.protocol.apns;

import com.inet.base.util.IoUtils;
import com.inet.xportal.pool.CloudSmartPool;

import java.io.ByteArrayInputStream;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.shiro.util.StringUtils;

public enum APNsVideoManager {

	INSTANCE;

	public class APNsVideoCacheManager extends CloudSmartPool<FactoryApnsClient, PoolApnsClient> {

		private boolean production = false;
		private String passphrase = "";
		private byte[] certificate = null;

		private String defaultTopic = "";

		private APNsVideoCacheManager() {
			super(60 * 100);
		}

		@Override
		protected FactoryApnsClient factoryBuilder(String name, Object... params) {
			// The factory takes the settings as they stand when this is called, and the pool name
			// becomes its config name.
			return new FactoryApnsClient(certificate, passphrase, production, name);
		}

		/**
		 * The topic is derived only after the new certificate and passphrase are stored. If either
		 * is null, extraction fails inside its try, where the failure is logged and the topic is
		 * left empty.
		 */
		public void register(byte[] certificate, String passphrase, boolean production) {
			this.production = production;
			this.passphrase = passphrase;
			this.certificate = certificate;
			defaultTopic = defaultTopic();
		}

		/**
		 * Opens the certificate bytes as a PKCS12 key store and returns the UID from the first
		 * alias whose certificate subject matches TOPIC_PATTERN. The result is empty on no match
		 * or on any load error.
		 */
		private String defaultTopic() {
			ByteArrayInputStream byteArrayInputStream = null;
			try {
				byteArrayInputStream = new ByteArrayInputStream(certificate);
				KeyStore keyStore = KeyStore.getInstance(KEYSTORE_TYPE);
				keyStore.load(byteArrayInputStream, passphrase.toCharArray());

				Enumeration<String> aliases = keyStore.aliases();
				while (aliases.hasMoreElements()) {
					X509Certificate cert = (X509Certificate) keyStore.getCertificate(aliases.nextElement());
					String vanillaDescription = cert.getSubjectX500Principal().getName();
					if (vanillaDescription != null) {
						Matcher matcher = TOPIC_PATTERN.matcher(vanillaDescription);
						if (matcher.matches()) {
							return matcher.group(1);
						}
					}
				}
			} catch (Exception e) {
				logger.warn("Parsing certificate file for defaul topic fail", e);
			} finally {
				IoUtils.close(byteArrayInputStream);
			}
			return "";
		}

	}

	private static final Pattern TOPIC_PATTERN;
	static {
		// The pattern matches the whole subject and captures the text after "UID=" up to the next
		// comma, so "UID=com.example.video,O=X" yields "com.example.video".
		TOPIC_PATTERN = Pattern.compile(".*UID=([^,]+).*");
	}

	public APNsVideoCacheManager apns() {
		return instance;
	}

	public boolean enabled() {
		// Requires both a stored certificate and a non-empty passphrase, and ignores the topic.
		return apns().certificate != null && StringUtils.hasLength(apns().passphrase);
	}

	public String defaultTopic() {
		return apns().defaultTopic;
	}

	public PoolApnsClient open() throws Exception {
		if (enabled()) {
			// The fixed pool name "apns-video" keeps these clients apart from the general
			// "apns-service" clients.
			return apns().open("apns-video");
		}
		throw new Exception("Certificate and passpharse must be existed.");
	}

	public void close(PoolApnsClient client) {
		if (client != null) {
			apns().close(client);
		}
	}

	private static final String KEYSTORE_TYPE = "PKCS12";

	private final APNsVideoCacheManager instance;

	private APNsVideoManager() {
		instance = new APNsVideoCacheManager();
	}

}
