/*
 * Locates and opens configuration files, preferring the directory named by the
 * jboss.server.config.dir system property and falling back to META-INF/. Both loaders try a
 * classpath lookup, then a file-system open, for each candidate path, swallow every exception, and
 * return null when nothing was found.
 */
package com.inet.xportal.protocol.util;

import com.inet.base.util.IoUtils;
import com.inet.base.util.StringUtils;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

public class SMSProviderUtil {

  public static final String JBOSS_SERVER_CONF_URL = "jboss.server.config.dir";

  /**
   * fileName could be a relative path;
   * 
   * @param fileName
   * @return jboss.config.dir ? jbossConf + "/" + fileName : META-INF/ +
   *         fileName;
   */
  public static String getPropertyFilePath(String fileName) {
    // With the property set to conf and fileName sms.properties the result is conf +
    // FILE_SEPARATOR + sms.properties; unset or empty gives META-INF/sms.properties.
    String file = System.getProperty(JBOSS_SERVER_CONF_URL);
    if (StringUtils.hasLength(file)) {
      return file + IoUtils.FILE_SEPARATOR + fileName;
    } else {
      return "META-INF/" + fileName;
    }
  }

  public static Properties loadProperty(String fileName) {
    final String metaInfFile = getPropertyFilePath(fileName);
    Properties prop1 = null;
    try {
      prop1 = IoUtils.getResourceAsProperties(metaInfFile);
    } catch (Exception ex) {
    }

    if (prop1 == null) {
      try {
        prop1 = IoUtils.getStreamAsProperties(new FileInputStream(metaInfFile));
      } catch (Exception ex) {
      }
    }

    // When the property is unset this fallback equals the first path, so the same two lookups
    // simply run again.
    final String serverConfFile = "META-INF/" + fileName;
    Properties prop2 = prop1;

    if (prop2 == null) {
      try {
        prop2 = IoUtils.getResourceAsProperties(serverConfFile);
      } catch (Exception ex) {
      }
    }

    if (prop2 == null) {
      try {
        prop2 = IoUtils.getStreamAsProperties(new FileInputStream(serverConfFile));
      } catch (Exception ex) {
      }
    }

    return prop2;

  }

  /**
   * The stream is returned open; closing it is the caller's job.
   */
  public static InputStream loadStream(String fileName) {
    final String metaInfFile = getPropertyFilePath(fileName);
    InputStream prop1 = null;
    try {
      prop1 = IoUtils.getResourceAsStream(metaInfFile);
    } catch (Exception ex) {
    }

    if (prop1 == null) {
      try {
        prop1 = new FileInputStream(metaInfFile);
      } catch (Exception ex) {
      }
    }

    final String serverConfFile2 = "META-INF/" + fileName;
    InputStream prop2 = prop1;

    if (prop2 == null) {
      try {
        prop2 = IoUtils.getResourceAsStream(serverConfFile2);
      } catch (Exception ex) {
      }
    }

    if (prop2 == null) {
      try {
        prop2 = new FileInputStream(serverConfFile2);
      } catch (Exception ex) {
      }
    }

    return prop2;

  }

}
