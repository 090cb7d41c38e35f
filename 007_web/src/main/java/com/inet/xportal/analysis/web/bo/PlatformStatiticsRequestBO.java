package com.inet.xportal.analysis.web.bo;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.web.context.ContentContext;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * Per-context platform counter bound to the CloudAnalytics content context, stored in the base
 * class's default "analysis-statitics-platform" collection.
 */
@Named("PlatformStatiticsRequestBO")
public class PlatformStatiticsRequestBO extends PlatformStatiticsBase {

	@Inject
	protected PlatformStatiticsRequestBO(@ContentContext(context = "CloudAnalytics") MagicContentBF bf) {
		super(bf);
	}
}
