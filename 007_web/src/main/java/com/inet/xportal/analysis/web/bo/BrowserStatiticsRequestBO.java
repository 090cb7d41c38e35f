package com.inet.xportal.analysis.web.bo;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.web.context.ContentContext;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * Per-context browser counter bound to the CloudAnalytics content context, stored in the base
 * class's default "analysis-statitics-browser" collection.
 */
@Named("BrowserStatiticsRequestBO")
public class BrowserStatiticsRequestBO extends BrowserStatiticsBase {

	@Inject
	protected BrowserStatiticsRequestBO(@ContentContext(context = "CloudAnalytics") MagicContentBF bf) {
		super(bf);
	}
}
