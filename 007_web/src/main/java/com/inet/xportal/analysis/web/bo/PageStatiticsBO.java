/*
 * Injectable bean named AlyPageStatiticsBO that binds the page visit counts of PageStatiticsBase
 * to the CloudAnalytics content context.
 */
package com.inet.xportal.analysis.web.bo;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.web.context.ContentContext;

import javax.inject.Inject;
import javax.inject.Named;

@Named("AlyPageStatiticsBO")
public class PageStatiticsBO extends PageStatiticsBase {

	@Inject
	protected PageStatiticsBO(@ContentContext(context = "CloudAnalytics") MagicContentBF bf) {
		super(bf);
	}

}
