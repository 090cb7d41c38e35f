/*
 * Holds one shared local string cache named datasplatform-job, and through getJobID asks the
 * DataSSQueryBO bean for a job ID from the provider tokens, the query and the timeout.
 */
package com.inet.xportal.nosql.web.cache;

import com.inet.xportal.nosql.web.bo.DataSSQueryBO;
import com.inet.xportal.nosql.web.dss.DataSSProvider;
import com.inet.xportal.web.cache.LocalCacheManager;
import com.inet.xportal.web.context.WebContext;

public enum DataSSJobManager {
	
	INSTANCE;
	
	private final DataSSJobCache instance = new DataSSJobCache();
	
	public DataSSJobCache job() {
		return instance;
	}
	
	public class DataSSJobCache extends LocalCacheManager<String> {
		
		private DataSSJobCache() {
			super("datasplatform-job");
		}
		
		/**
		 * Without provider tokens the bean is not called and an empty string comes back.
		 */
		public String getJobID(String query, int timeout) {
			String[] tokens = DataSSProvider.token();
			if(tokens == null) {
				return "";
			}
			return WebContext.INSTANCE.cache().getBean(DataSSQueryBO.class).getJobID(tokens, query, timeout);
		}
		
	}
	
}
