/*
 * Reads CMS settings from cloud configuration stored under the "cloud-cms-config" key, with
 * "cms.properties" handed to the base class as the properties file. Each getter passes its
 * property name and a hard-coded default to getProperty. The numeric getters parse the text with
 * Integer.parseInt, so a stored value that is not an integer makes them throw
 * NumberFormatException. viewOwner uses Boolean.parseBoolean, so any text other than "true" in any
 * letter case gives false.
 */
package com.inet.xportal.cms.web.config;

import com.inet.xportal.nosql.web.bo.AbstractPairValueBO;
import com.inet.xportal.nosql.web.provider.CloudConfigAbstraction;
import com.inet.xportal.web.context.ContentContext;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

@Named("CMSConfigManager")
@Singleton
public class CMSConfigManager extends CloudConfigAbstraction {
	
	private final static String CMS_CONFIG="cms.properties";
	private final static String CMS_REF_KEY="cloud-cms-config";

	@Inject
	protected CMSConfigManager(@ContentContext(context="CloudPairValue") AbstractPairValueBO bo) {
		super(bo,CMS_REF_KEY,CMS_CONFIG);
	}
	
	public int getRecently(){
		// With the default, this returns 10; a stored value such as "20" gives 20.
		return Integer.parseInt(getProperty(CMS_REF_KEY, "cms.recently","10"));
	}
	
	public int getMostly(){
		return Integer.parseInt(getProperty(CMS_REF_KEY, "cms.mostly","7"));
	}
	
	public int getPopularPeriod(){
		return Integer.parseInt(getProperty(CMS_REF_KEY, "cms.popular.period","3"));
	}
	
	public int getPage(){
		return Integer.parseInt(getProperty(CMS_REF_KEY, "cms.page","10"));
	}
	
	public String created(){
		return getProperty(CMS_REF_KEY, "cms.created","CREATED");
	}
	
	public String publish(){
		return getProperty(CMS_REF_KEY, "cms.published","PUBLISHED");
	}
	
	public String workflow(){
		return getProperty(CMS_REF_KEY, "cms.workflow","WORKFLOW");
	}
	
	public String internal(){
		return getProperty(CMS_REF_KEY, "cms.internal","INTERNAL");
	}
	
	public boolean viewOwner(){
		// Boolean.parseBoolean never throws: "TRUE" gives true, while "yes" gives false.
		return Boolean.parseBoolean(getProperty(CMS_REF_KEY, "cms.view.owner","true"));
	}
	
	public String commentCreated(){
		return getProperty(CMS_REF_KEY, "comment.created","CREATED");
	}
	
	public String commentPublish(){
		return getProperty(CMS_REF_KEY, "comment.published","PUBLISHED");
	}
	
	public String fqaCreated(){
		return getProperty(CMS_REF_KEY, "fqa.created","CREATED");
	}
	
	public String fqaPublish(){
		return getProperty(CMS_REF_KEY, "fqa.published","PUBLISHED");
	}
	
	public String discussionPublish(){
		return getProperty(CMS_REF_KEY, "discussion.published","AUTO");
	}
	
	public String getFeedType(){
		return getProperty(CMS_REF_KEY, "feed.type","rss_2.0");
	}
	
}
