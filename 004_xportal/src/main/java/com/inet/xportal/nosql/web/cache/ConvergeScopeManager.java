/*
 * Gives every caller one shared in-memory cache of ConvergeScope entries keyed by string, and
 * forwards counter, limit, map-reduce flag and reduce-count calls to the entry for a key. Each
 * forwarder checks contains first, so for an unknown key the setters do nothing and the getters
 * return 0 or false. Entries have to be put into scope() before these calls have any effect.
 */
package com.inet.xportal.nosql.web.cache;

import com.inet.xportal.nosql.web.data.ConvergeScope;
import com.inet.xportal.web.cache.MemoryCacheManager;

public enum ConvergeScopeManager {
	
	INSTANCE;
	
	/**
	 * Built once with the enum constant, so INSTANCE.scope() always hands out this same cache.
	 */
	private final ConvergeScopeCacheManager instance = new ConvergeScopeCacheManager();
	
	public ConvergeScopeCacheManager scope() {
		return instance;
	}
	
	public void inc(String key) {
		if(this.scope().contains(key)) {
			this.scope().getItem(key).inc();
		}
	}
	
	public void dec(String key) {
		if(this.scope().contains(key)) {
			this.scope().getItem(key).dec();
		}
	}
	
	public int count(String key) {
		return this.scope().contains(key) ? this.scope().getItem(key).count() : 0;
	}
	
	public int limit(String key) {
		return this.scope().contains(key) ? this.scope().getItem(key).limit() : 0;
	}
	
	public void limit(String key, int limit) {
		if(this.scope().contains(key)) {
			this.scope().getItem(key).limit(limit);
		}
	}
	
	public void mapreduce(String key, boolean mapreduce) {
		if(this.scope().contains(key)) {
			this.scope().getItem(key).mapreduce(mapreduce);
		}
	}
	
	public boolean mapreduce(String key) {
		return this.scope().contains(key) ? this.scope().getItem(key).mapreduce() : false;
	}
	
	public boolean times(String key, int reduces) {
		return this.scope().contains(key) ? this.scope().getItem(key).times(reduces) : false;
	}
	
	public class ConvergeScopeCacheManager extends MemoryCacheManager<ConvergeScope> {
		
		private ConvergeScopeCacheManager() {
			
		}
		
	}

}
