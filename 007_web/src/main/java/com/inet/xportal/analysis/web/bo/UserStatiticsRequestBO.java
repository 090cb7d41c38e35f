/*
 * Binds the per-user statistics store to the CloudAnalytics content context under the inherited
 * default collection, which receives RequestAnalysisBO's per-user counts.
 */
package com.inet.xportal.analysis.web.bo;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.web.context.ContentContext;

import javax.inject.Inject;
import javax.inject.Named;

@Named("UserStatiticsRequestBO")
public class UserStatiticsRequestBO extends UserStatiticsBase {

	@Inject
	protected UserStatiticsRequestBO(@ContentContext(context = "CloudAnalytics") MagicContentBF bf) {
		super(bf);
	} 
}
