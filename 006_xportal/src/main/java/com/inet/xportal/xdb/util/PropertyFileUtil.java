/*
 * Finds and loads a named properties file, preferring the JBoss configuration directory and
 * falling back to META-INF, and builds database and configuration names from their parts.
 */
package com.inet.xportal.xdb.util;

import com.inet.base.util.IoUtils;
import com.inet.base.util.StringUtils;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

import org.bson.Document;

/**
 * 管理xdb配置文件，从jboss 路径配置信息、如果jboss路径配置信息没有配置，读取META-INF 下的配置信息
 *
 */
public class PropertyFileUtil {

	public static final String JBOSS_SERVER_CONF_URL= "jboss.server.config.dir";
	
	/**
	 * 获取配置文件路径，默认在JBOSS CONFIG 路径下
	 * @param key
	 * @return
	 */
	public static String getPropertyFilePath(String key){
		// If the property is unset or has no length, the path is the same META-INF path that
		// loadProperty falls back to.
		String jbossConfPath = System.getProperty(JBOSS_SERVER_CONF_URL);
		
		if(StringUtils.hasLength(jbossConfPath))
		return  jbossConfPath+IoUtils.FILE_SEPARATOR+ key;
		return "META-INF/"+ key;
	}

	/**
	 * Tries four sources in order and stops at the first that yields a Properties: the path
	 * through IoUtils.getResourceAsProperties, the path opened as a file, META-INF through
	 * IoUtils, and META-INF through the system class loader. Each failure is swallowed, so null
	 * means none of them worked.
	 */
	public static Properties loadProperty(String key){
		String resource = getPropertyFilePath(key);
		Properties p = null;
		try{
			p = IoUtils.getResourceAsProperties(resource);
		}catch(Exception e){
			
		}
		if(p==null){
			try{
				InputStream is = new FileInputStream(resource);
				p = IoUtils.getStreamAsProperties(is);
			}catch(Exception e){
			}
		}
		
		String metaInfResource = "META-INF/"+ key;
		if(p==null){
			try{
			    p = IoUtils.getResourceAsProperties(metaInfResource);
			}catch(Exception e){
			}
		}
		
		if(p==null){
			try{
				p = IoUtils.getResourceAsProperties(metaInfResource  , ClassLoader.getSystemClassLoader());
			}catch(Exception e){
			}

		}
		return p;
	}
	
	public static String nameBuilder(Document dbconfig) {
	    
        // Without a dbname key the result is an empty string.
        if (dbconfig != null && dbconfig.containsKey("dbname")) {
            return nameBuilder(dbconfig.getString("context"), dbconfig.getString("dbname"));
        }
        return "";
    }
	
	public static String nameBuilder(String context, String dbname){
		// For context shop and dbname orders this gives shop-orders.
		return StringUtils.hasLength(context) ? String.format("%s-%s", context, dbname) : dbname;
	}
	
	public static String configBuilder(String context, int instance, String dbname, String dbtype){
		// For shop, 2, orders and mongo it gives shop-2-orders-mongo, or shop-2-mongo when dbname
		// has no length; a null context is written as the text null.
		return StringUtils.hasLength(dbname) ? String.format("%s-%d-%s-%s", context, instance, dbname, dbtype) : String.format("%s-%d-%s", context, instance, dbtype);
	}
}
