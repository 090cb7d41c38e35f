/*
 * Concrete dynamic-widget store bound to the current site's context from SiteContextProvider; all
 * language and tile behaviour comes from WidgetDynmaicAbstraction.
 */
package com.inet.xportal.nosql.web.bo;

import com.inet.xportal.nosql.web.provider.SiteContextProvider;

import javax.inject.Inject;
import javax.inject.Named;

@Named("WidgetDynmaicBO")
public class WidgetDynmaicBO extends WidgetDynmaicAbstraction {

	@Inject
	protected WidgetDynmaicBO(SiteContextProvider contextProvider) {
		super(contextProvider.getContext());
	}
}
