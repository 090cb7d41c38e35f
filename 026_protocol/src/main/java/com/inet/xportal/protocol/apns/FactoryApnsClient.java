/*
 * Builds pooled APNs clients from one fixed set of settings: the PKCS12 certificate bytes,
 * passphrase, production flag and a name. The pool calls connection with its listener. connect
 * checks the settings, picks the production or development APNs host on the default port and loads
 * the certificate as client credentials, and the resulting client is wrapped in a PoolApnsClient
 * under the name.
 */
package com.inet.xportal.protocol.apns;

import com.eatthepath.pushy.apns.ApnsClient;
import com.eatthepath.pushy.apns.ApnsClientBuilder;
import com.inet.base.util.IoUtils;
import com.inet.xportal.pool.ActivedConnection;
import com.inet.xportal.pool.PooledFactory;

import java.io.ByteArrayInputStream;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FactoryApnsClient implements PooledFactory<PoolApnsClient> {

	private static final Logger logger = LoggerFactory.getLogger(FactoryApnsClient.class);

	private final boolean production;
	private final String passphrase;
	private final byte[] certificate;
	private final String configName;

	public FactoryApnsClient(byte[] certificate, String passphrase, boolean production, String configName) {
		this.certificate = certificate;
		this.passphrase = passphrase;
		this.production = production;
		this.configName = configName;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.inet.xportal.pool.PooledFactory#connection(com.inet.xportal.pool.
	 * ActivedConnection)
	 */
	@Override
	public PoolApnsClient connection(ActivedConnection listener) {
		try {
			// Any failure, including missing credentials, is logged and returned as null, so the
			// pool gets null instead of an exception.
			return new PoolApnsClient(connect(), listener, configName);
		} catch (Throwable e) {
			logger.warn("Connection {} is created fail.", configName, e);
			return null;
		}
	}

	public String getConfigName() {
		return configName;
	}

	private ApnsClient connect() throws Exception {
		// Rejects a null certificate or an empty passphrase before any client is built.
		if (certificate == null || !StringUtils.hasLength(passphrase)) {
			throw new Exception("Certificate and passpharse must be existed.");
		}

		ByteArrayInputStream byteArrayInputStream = null;
		try {
			byteArrayInputStream = new ByteArrayInputStream(certificate);
			ApnsClientBuilder builder = new ApnsClientBuilder();
			// The production flag alone selects the host, and both hosts use the same default
			// port.
			builder.setApnsServer(production ? ApnsClientBuilder.PRODUCTION_APNS_HOST : ApnsClientBuilder.DEVELOPMENT_APNS_HOST,
					ApnsClientBuilder.DEFAULT_APNS_PORT);
			builder.setClientCredentials(byteArrayInputStream, passphrase);
			return builder.build();
		} catch (Exception e) {
			throw e;
		} finally {
			// The stream is closed whether build succeeds or throws.
			IoUtils.close(byteArrayInputStream);
		}
	}
}
