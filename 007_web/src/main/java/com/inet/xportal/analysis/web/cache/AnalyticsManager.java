/*
 * Holds the data-lake analytics settings in one process-wide object, read once from the "datalake"
 * section of the loaded ini configuration when the enum is first used. The three accessor methods
 * only read fields of that cached object, so later changes to the configuration are not seen.
 */
package com.inet.xportal.analysis.web.cache;

import com.inet.xportal.analysis.web.data.AnalyticsMessage;
import com.inet.xportal.web.cache.impl.AbstractMemoryManager;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.util.XParamUtils;

import org.apache.shiro.config.Ini;
import org.apache.shiro.util.StringUtils;

public enum AnalyticsManager {

	INSTANCE;
	
	private final AnalyticsManagerCache instance = new AnalyticsManagerCache();
	
	public AnalyticsManagerCache message(){
		return instance;
	}
	
	public boolean localAnalytic(){
		return message().localAnalytic;
	}
	
	public String analyticsEngine(){
		return message().analyticsEngine;
	}
	
	public String dataLakeSource(){
		return message().dataLakeSource;
	}
	
	public class AnalyticsManagerCache extends AbstractMemoryManager<AnalyticsMessage>{
		
		private String dataLakeSource="";
		
		private boolean localAnalytic=true;
		
		private String analyticsEngine="";
		
		/**
		 * Both the datasource and the analyticsEngine keys must exist, or all three fields keep
		 * their defaults. For example, datasource " lake " with analyticsEngine "" gives "lake"
		 * and "", so the data lake stays disabled and localAnalytic stays true.
		 */
		private AnalyticsManagerCache(){
			Ini.Section _section = ConfigureLoader.INSTANCE.ini().getSection("datalake");
			if(_section==null || !_section.containsKey("datasource")|| !_section.containsKey("analyticsEngine")){
	        	return;
	        }
			dataLakeSource = _section.get("datasource").trim();
			analyticsEngine = _section.get("analyticsEngine").trim();
			
			if(dataLakeEnabled()){
				if(_section.containsKey("localAnalytic")){
					localAnalytic=XParamUtils.getBoolean(_section.get("localAnalytic").trim(), true);
				}
			}
		}
		
		public boolean dataLakeEnabled(){
			return StringUtils.hasLength(dataLakeSource) && StringUtils.hasLength(analyticsEngine);
		}
		
	}
}
