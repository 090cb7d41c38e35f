/*
 * Holds one process-wide factory that has a geo-IP lookup service and a cache of file server
 * analysis URLs, and hands those URLs out in round-robin order. fifo reads the cached list only
 * while the management host is reachable and remote proxying is on. mngmHealth switches that
 * reachability flag off for an hour and back on once the hour has passed.
 */
package com.inet.xportal.analysis.web.service;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.inet.xportal.cloud.bo.CloudServiceConfigBO;
import com.inet.xportal.module.web.util.FirmServiceUtil;
import com.inet.xportal.nosql.web.util.MarketplaceUtils;
import com.inet.xportal.util.SystemUtil;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.util.PageUtil;
import com.maxmind.geoip.LookupService;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.shiro.util.CollectionUtils;

public enum ServiceLocation {

	INSTANCE;

	private ServiceLocationFactory instance = new ServiceLocationFactory();

	public ServiceLocationFactory factory() {
		return instance;
	}
	
	// rotates through the file server urls, returning the head and moving it to the tail
	public String fifo(){
		// Returns "" when access is paused, proxying is off, the list is empty or anything throws.
		// For example, a cached list [a, b, c] yields a and is left as [b, c, a]; the lock on the
		// shared list makes each call move exactly one entry.
		try {
			if(!factory().mngmHostAccess){
				return "";
			}
			
			if(!FirmServiceUtil.proxyRemote()){
				return "";
			}
			List<String> _url_list = factory().queue.get("FILESERVER");
			if(CollectionUtils.isEmpty(_url_list)){
				return "";
			}
			
			synchronized (_url_list) {
				String _url = _url_list.remove(0);
				_url_list.add(_url);
				return _url;
			}
		} catch (Throwable _e) {
			return "";
		}
	}
	
	/**
	 * The first call after a healthy period blocks access until one hour later. Calls made while
	 * blocked restore access only once that time has passed, so access comes back only through a
	 * further call.
	 */
	public void mngmHealth() {
		if(factory().mngmHostAccess){
			factory().mngmHostAccess = false;
			Calendar _c = Calendar.getInstance();
			_c.add(Calendar.HOUR_OF_DAY, 1);
			factory().mngmHostTime = _c.getTimeInMillis();
		} else {
			if(factory().mngmHostTime < System.currentTimeMillis()){
				factory().mngmHostAccess = true;
			}
		}
	}

	public class ServiceLocationFactory 
	{
		private String localAddress = "203.0.113.10";
		
		private LookupService service = null;
		
		/**
		 * Only the "FILESERVER" key is used, and the loader ignores the key. Expiry counts from
		 * the last access, so a list that is read at least once an hour is never reloaded.
		 */
		private final LoadingCache<String, List<String>> queue;
		
		private boolean mngmHostAccess = true;
		
		private long mngmHostTime = System.currentTimeMillis();
		
		/**
		 * An empty list is returned, and cached, when proxying is off. A load failure is thrown
		 * so that nothing is cached and the next access retries. No
		 * fileserver prefixes means one cloud publish path; otherwise there is one URL per prefix
		 * on the static resource domain.
		 */
		private CacheLoader<String, List<String>> cacheLoader = new CacheLoader<String, List<String>>() {
			@Override
			public List<String> load(String args) throws Exception {
				List<String> _urls = new ArrayList<String>();
				
				try {
					if (!FirmServiceUtil.proxyRemote()) {
						return _urls;
					}

					List<String> _webcontexts = FirmServiceUtil.proxyMngm().fileserverPrefix();
					if (CollectionUtils.isEmpty(_webcontexts)) {
						_urls.add(MarketplaceUtils.cloudRestPath("publish", "request/analysis"));
					} else {
						String _domain = WebContext.INSTANCE.cache()
								.getBean(CloudServiceConfigBO.class).staticResourceUrl();
						for (String _wc : _webcontexts) {
							_urls.add(PageUtil.uriBuilder(_domain, _wc, "oooengine", "request/analysis"));
						}
					}
				} catch (Throwable _e) {
					throw new Exception(_e);
				}

				return _urls;
			}
		};
		
		private ServiceLocationFactory()  {
			File _ip = new File(SystemUtil.getConfPath(), "GeoLiteCity.dat");
			// If the database file cannot be read, the service stays null, so callers of
			// getService must handle null.
			try {
				service = new LookupService(_ip, LookupService.GEOIP_INDEX_CACHE);
			} catch (IOException e) {
				service = null;
			}
			
			queue = CacheBuilder.newBuilder()
					.maximumSize(100)
		            .expireAfterAccess(1, TimeUnit.HOURS)
		            .build(cacheLoader);
		}

		public String getLocalAddress() {
			return localAddress;
		}

		public LookupService getService() {
			return service;
		}
	}
}
