package com.inet.xportal.web.facelets.bundles;

/**
 * Allow to reload resource bundles
 *
 */
public class DynamicResourceBundle{
	
	
	public void reload(){
		
	}
}
