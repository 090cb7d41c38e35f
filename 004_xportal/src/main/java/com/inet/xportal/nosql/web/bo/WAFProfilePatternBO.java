/*
 * Keeps a shared queue of compiled regular expressions built from denied profiles of type PATTERN.
 * patternBuilder queries DeniedProfileBO by name, compiles each non-empty address attribute and
 * swaps the results into the queue. Readers get the live queue from getPatterns.
 */
package com.inet.xportal.nosql.web.bo;

import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.DeniedProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.regex.Pattern;

import javax.ejb.Singleton;
import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
@Named
public class WAFProfilePatternBO {
	
	private final static Logger logger = LoggerFactory.getLogger(WAFProfilePatternBO.class);
	
	@Inject
	private DeniedProfileBO profileBO;
	
	
	/**
	 * Concurrent queue so readers can iterate while patternBuilder updates it; patternBuilder
	 * itself is synchronized so two rebuilds do not interleave.
	 */
	private final ConcurrentLinkedQueue<Pattern> patterns = new ConcurrentLinkedQueue<Pattern>();

	public ConcurrentLinkedQueue<Pattern> getPatterns() {
		return patterns;
	}
	
	public synchronized void patternBuilder(String pattern)
	{
		// The new patterns are added before the old ones are removed, so other threads never
		// see an empty or partial set during the rebuild.
		List<Pattern> previous = new ArrayList<Pattern>(getPatterns());
		List<Pattern> built = new ArrayList<Pattern>();
		SearchDTO deniedProfile = this.profileBO.queryByName(pattern, "PATTERN");
		if(deniedProfile != null && deniedProfile.getTotal() > 0)
		{
			for(DeniedProfile profile : (List<DeniedProfile>) deniedProfile.getItems())
			{
				String address = (String) profile.getAttributes().get("address");
				if(StringUtils.hasLength(address))
				{
					try
					{
						Pattern pat = Pattern.compile(address);
						if(pat != null)
						{
							built.add(pat);
						}
					}catch(Throwable ex)
					{
						logger.warn("Pattern {} is bad format.",address,ex);
					}
				}
			}
		}
		getPatterns().addAll(built);
		// Pattern does not override equals, so removeAll matches by identity and drops only the
		// old objects, never the newly added ones even when their text is the same.
		getPatterns().removeAll(previous);
	}


}
