/*
 * Builds pooled Presto connections. connection() opens a JDBC connection whose database path
 * segment is the config name and wraps it, together with the pool's active-connection handle, in a
 * PoolBigData. The server address and user come from the CloudThesisConfig bean taken from the web
 * context cache when the factory is created. Any failure is logged and returned as null, so
 * callers must check for null.
 */
package com.inet.xportal.thesis.bigdata;

import com.inet.xportal.pool.ActivedConnection;
import com.inet.xportal.pool.PooledFactory;
import com.inet.xportal.thesis.provider.CloudThesisConfig;
import com.inet.xportal.web.context.WebContext;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Properties;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *         A factory for Presto connection
 */

public class FactoryBigData implements PooledFactory<PoolBigData> {

	private static final Logger logger = LoggerFactory.getLogger(FactoryBigData.class);

	private final CloudThesisConfig	configBO	= WebContext.INSTANCE.cache()
																										.getBean(CloudThesisConfig.class);

	private final String							configName;

	public FactoryBigData(String configName) {
		this.configName = configName;
	}

	@Override
	public PoolBigData connection(ActivedConnection connection) {
		try {
			// Any failure from connect, including an empty URL, is caught below instead of
			// propagating.
			return new PoolBigData(connect(configName), connection, configName);
		} catch (Throwable e) {
			logger.warn("Connection {} is created fail.", configName, e);
			return null;
		}
	}

	public String getConfigName() {
		return configName;
	}

	/**
	 * Make a new Presto connection
	 * 
	 * @return the new JDBC Connection
	 */
	private Connection connect(String database) throws Exception {
		String url = configBO.bigdataUrl();
		// An unset or empty URL skips the attempt and falls through to the exception at the end.
		if (StringUtils.hasLength(url)) {

			try {
				Properties properties = new Properties();
				properties.setProperty("user", configBO.bigdataUsername());
				Class.forName("com.facebook.presto.jdbc.PrestoDriver");
				return DriverManager.getConnection("jdbc:presto://" + url + "/" + database + "", properties);
			} catch (Throwable e) {
				throw new RuntimeException(e);
			}

		}
		throw new RuntimeException("Connection URL is empty.");
	}

}
