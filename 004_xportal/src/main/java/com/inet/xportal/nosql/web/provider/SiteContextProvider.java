/*
 * Picks which MagicContentBF a caller gets: the "CloudFirm" content context when ConfigureLoader
 * reports site sharing, otherwise the default injected instance.
 */
package com.inet.xportal.nosql.web.provider;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.deployer.ConfigureLoader;

import javax.inject.Inject;
import javax.inject.Named;

@Named("SiteContextProvider")
public class SiteContextProvider {
	@Inject
	@ContentContext(context="CloudFirm")
	private MagicContentBF cloudContext;
	@Inject
	private MagicContentBF localContext;
	public final MagicContentBF getContext() {
		// The flag is read on every call, so a change takes effect on the next call.
		if(ConfigureLoader.INSTANCE.siteShare()) return cloudContext;
		return localContext;
	}
}
