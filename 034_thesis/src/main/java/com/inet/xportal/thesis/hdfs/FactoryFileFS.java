/*
 * Builds HDFS file system connections for a pool, wrapping each in a PoolFileSystem with the
 * pool's activity handle and the config name. Settings come from the CloudThesisConfig bean taken
 * from the web context cache. connect sets the Hadoop user and home properties, then opens the
 * file system as that remote user.
 */
package com.inet.xportal.thesis.hdfs;

import com.inet.base.util.IoUtils;
import com.inet.xportal.pool.ActivedConnection;
import com.inet.xportal.pool.PooledFactory;
import com.inet.xportal.thesis.provider.CloudThesisConfig;
import com.inet.xportal.web.context.WebContext;

import java.net.URI;
import java.security.PrivilegedExceptionAction;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.LocalFileSystem;
import org.apache.hadoop.hdfs.DistributedFileSystem;
import org.apache.hadoop.security.UserGroupInformation;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FactoryFileFS implements PooledFactory<PoolFileSystem> {

	private static final Logger logger = LoggerFactory.getLogger(FactoryFileFS.class);

	private final CloudThesisConfig configBO =  WebContext.INSTANCE.cache()
			.getBean(CloudThesisConfig.class);

	private final String configName;

	public FactoryFileFS(String configName) {
		this.configName = configName;
	}

	@Override
	public PoolFileSystem connection(ActivedConnection active) {
		// Any failure is logged and gives null, so callers must treat null as no connection.
		try {
			return new PoolFileSystem(connect(), active, configName);
		} catch (Throwable e) {
			logger.warn("Connection {} is created fail.", configName, e);
			return null;
		}
	}

	/*Get config name*/
	public String getConfigName() {
		return configName;
	}

	private FileSystem connect() throws Exception {
		// user file
		String hdfsUri = configBO.hdfsUrl();
		// Without an HDFS URL no connection is attempted and null is returned.
		if (StringUtils.hasLength(hdfsUri)) {
			String hdfsHome = configBO.hdfsHome();
			final String hdfsUser = configBO.hdfsUsername();
			// System properties are process-wide, so they apply to every thread, not just this
			// connection.
			System.setProperty("HADOOP_USER_NAME", hdfsUser);
			System.setProperty("hadoop.home.dir", pathSeparator(hdfsHome));
			// do work
			return UserGroupInformation.createRemoteUser(hdfsUser).doAs(new PrivilegedExceptionAction<FileSystem>() {
				public FileSystem run() throws Exception {
					// file system
					Configuration configuration = new Configuration();
					// config hdfs
					configuration.set("fs.defaultFS", hdfsUri);
					configuration.set("hadoop.job.ugi", hdfsUser);
					// Names the implementation classes for the hdfs and file schemes directly
					// rather than leaving Hadoop to look them up.
					configuration.set("fs.hdfs.impl", DistributedFileSystem.class.getName() );
					configuration.set("fs.file.impl", LocalFileSystem.class.getName());
					System.setProperty("HADOOP_USER_NAME", hdfsUser);
					System.setProperty("hadoop.home.dir", pathSeparator(hdfsHome));
					return FileSystem.get(URI.create(hdfsUri), configuration);
				}
			});
		} else {
			return null;
		}
	}

	/**
	 * fix path on Windows
	 */
	public static String pathSeparator(String path) {
		// Swaps slashes only where the separator is a backslash: a/b becomes a\b on Windows and
		// stays a/b elsewhere; null or empty input comes back unchanged.
		if(StringUtils.hasLength(path) && IoUtils.FILE_SEPARATOR.equals("\\")) {
			return path.replace("/", "\\");
		}
		return path;
	}
}
