package com.inet.xportal.cloud.config;

import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.xdb.util.TrippleDesUtil;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;

/**
 * Connection settings of the cloud-management database read from cloud-management.properties.
 */
public class AgentConfig {

	private String dbServer;
	private int dbPort;
	private String dbUsername;
	private String dbPassword;

	public String getDbServer() {
		return dbServer;
	}

	public void setDbServer(String dbServer) {
		this.dbServer = dbServer;
	}

	public int getDbPort() {
		return dbPort;
	}

	public void setDbPort(int dbPort) {
		this.dbPort = dbPort;
	}

	public String getDbUsername() {
		return dbUsername;
	}

	public void setDbUsername(String dbUsername) {
		this.dbUsername = dbUsername;
	}

	public String getDbPassword() {
		return dbPassword;
	}

	public void setDbPassword(String dbPassword) {
		this.dbPassword = dbPassword;
	}

	/**
	 * The password decrypted with the encryption key of the ini configuration. A password that is
	 * empty or cannot be decrypted is returned as stored.
	 */
	public String getDecryptDbPassword() {
		if (dbPassword == null || dbPassword.length() == 0)
			return dbPassword;
		try {
			Object[] crypto = TrippleDesUtil.getCipher(ConfigureLoader.INSTANCE.ini().getEncryptionKey(null));
			return TrippleDesUtil.decrypt((Cipher) crypto[0], (SecretKey) crypto[1], dbPassword);
		} catch (Exception e) {
			return dbPassword;
		}
	}
}
