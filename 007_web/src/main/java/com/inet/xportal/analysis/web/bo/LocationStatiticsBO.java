/*
 * Injectable bean named LocationStatiticsBO that binds the location counts of
 * LocationStatiticsBase to the CloudAnalytics content context and keeps its default collection.
 */
package com.inet.xportal.analysis.web.bo;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.web.context.ContentContext;

import javax.inject.Inject;
import javax.inject.Named;

@Named("LocationStatiticsBO")
public class LocationStatiticsBO extends LocationStatiticsBase {
	
	@Inject
	protected LocationStatiticsBO(
			@ContentContext(context = "CloudAnalytics") MagicContentBF bf) {
		super(bf);
	}

}
