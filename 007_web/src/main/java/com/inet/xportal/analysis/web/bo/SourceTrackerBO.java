/*
 * Keeps named Ant-style URL patterns in the analysis-track-source collection and maps a URL to the
 * name of a matching pattern. add stores a name and pattern pair once, and init seeds two patterns
 * each for Facebook, Google Search and Twitter.
 */
package com.inet.xportal.analysis.web.bo;

import com.inet.xportal.analysis.web.model.SourceTracker;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.AntPathMatcher;

@Named("SourceTrackerBO")
public class SourceTrackerBO extends MagicContentBO<SourceTracker> implements BeanInitiateInvoke {

	@Inject
	@SuppressWarnings("unused")
	protected SourceTrackerBO(@ContentContext(context = "CloudAnalytics") MagicContentBF bf) {
		super(bf, "analysis-track-source");
	}

	public SourceTracker add(String name, String pattern) {
		// Looks up the exact name and pattern pair first, so repeated calls, as on every init,
		// return the stored tracker instead of adding a duplicate.
		SourceTracker sourceTracker = load(
				new QueryImpl().field("name").equal(name).field("pattern").equal(pattern));
		if (sourceTracker == null) {
			sourceTracker = new SourceTracker();
			sourceTracker.setName(name);
			sourceTracker.setPattern(pattern);
			super.add(sourceTracker);
		}
		return sourceTracker;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public String matched(String url) {
		// Loads every tracker and returns the first whose pattern matches, in result order; no
		// trackers or no match gives an empty string.
		SearchDTO trackers = query();
		if (trackers != null && trackers.getTotal() > 0) {
			AntPathMatcher antPathMatcher = new AntPathMatcher();
			for (SourceTracker tracker : (List<SourceTracker>) trackers.getItems()) {
				if (antPathMatcher.match(tracker.getPattern(), url)) {
					return tracker.getName();
				}
			}
		}
		return "";
	}

	@Override
	public void init() {
		ensureIndex("name");
		ensureIndex("name,pattern");

		add("Facebook", "**/*.facebook.*/**");
		add("Facebook", "**/facebook.*/**");

		add("Google Search", "**/*.google.*/**");
		add("Google Search", "**/google.*/**");

		add("Twitter", "**/*.twitter.*/**");
		add("Twitter", "**/twitter.*/**");
	}

	@Override
	protected Class<SourceTracker> getClassConvetor() {
		return SourceTracker.class;
	}

}
