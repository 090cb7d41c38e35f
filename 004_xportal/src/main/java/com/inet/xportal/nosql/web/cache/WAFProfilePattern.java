/*
 * Builds, per tenant, a list of compiled regular expressions from the address attribute of the
 * tenant's denied profiles named PATTERN, and keeps it in a loading memory cache. patterns asks
 * that cache, whose GGLoader builds the list from DeniedProfileBO.queryByName, and turns any
 * failure into an empty list.
 */
package com.inet.xportal.nosql.web.cache;

import com.inet.xportal.nosql.web.bo.DeniedProfileBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.DeniedProfile;
import com.inet.xportal.web.cache.impl.AbstractMemoryManager;
import com.inet.xportal.web.cache.impl.GGLoader;
import com.inet.xportal.web.context.WebContext;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.shiro.util.StringUtils;

public enum WAFProfilePattern {
	
	INSTANCE;
	
	private final WAFPatternCache instance = new WAFPatternCache();
	
	public WAFPatternCache pattern() {
		return instance;
	}

	/**
	 * On failure a fresh empty list is returned, and it is not stored in the cache.
	 */
	public List<Pattern> patterns(String tenant) {
		try {
			return pattern().getItem(tenant);
		} catch (Throwable e) {
			// fall back to an empty list when loading fails
			return new ArrayList<Pattern>();
		}
	}
	
	public class WAFPatternCache extends AbstractMemoryManager<List<Pattern>> {
		
		private WAFPatternCache() {
			super(30L, 1024L, new GGLoader<List<Pattern>>() {

				@Override
				public List<Pattern> load(String tenant) {
					SearchDTO search = WebContext.INSTANCE.cache().getBean(DeniedProfileBO.class).queryByName(tenant, "PATTERN");
					List<Pattern> pattern = new ArrayList<Pattern>();
					// A null search or a zero total yields an empty list. Profiles without an
					// address are skipped, and one whose address fails to compile is dropped
					// without affecting the others.
					if(search != null && search.getTotal() > 0) {
						String address;
						for(DeniedProfile profile : (List<DeniedProfile>) search.getItems()) {
							address = (String) profile.getAttributes().get("address");
							if(StringUtils.hasLength(address)) {
								try {
									Pattern item = Pattern.compile(address);
									if(item != null) {
										pattern.add(item);
									}
								} catch (Throwable e) {
									// an invalid pattern is skipped
								}
							}
						}
					}
					return pattern;
				}
				
			});
		}
	}
	
}
