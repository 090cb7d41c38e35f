/*
 * Returns the Properties for a path, taking them from ConfigProvider's config when present and
 * otherwise loading them with PropertyFileUtil and storing them there.
 */
package com.inet.xportal.web.bf;

import com.inet.xportal.xdb.ConfigProvider;
import com.inet.xportal.xdb.util.PropertyFileUtil;

import java.util.Properties;

import javax.inject.Named;

@Named( "PropertiesReaderBF" )
public class PropertiesReaderBF{
	
	public Properties getProperty( String path ){
		
		Properties properties = ConfigProvider.INSTANCE.config().getProperty( path );
		
		if( properties == null ){
			properties = PropertyFileUtil.loadProperty( path );
			
			// A failed load is not stored, so each call for a missing path tries the load again.
			if( properties != null ){
				ConfigProvider.INSTANCE.config().setProperty( path, properties );
			}
		}
		
		return properties;
	}
}
