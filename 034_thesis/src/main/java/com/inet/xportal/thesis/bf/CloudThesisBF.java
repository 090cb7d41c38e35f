/*
 * Binds the inherited content business logic to the CloudThesis content context, so its content
 * calls go through the NoSQL configuration provider registered under NoSQLThesisProvider, which
 * the constructor hands to the superclass.
 */
package com.inet.xportal.thesis.bf;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.provider.NoSQLConfigProvider;
import com.inet.xportal.web.context.ApplicationContext;
import com.inet.xportal.web.context.ContentContext;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * This {@link ContentContext} handle CMS content
 */
@Named("CloudThesisBF")
@ContentContext(context = "CloudThesis")
public class CloudThesisBF extends MagicContentBF {

	@Inject
	protected CloudThesisBF(@ApplicationContext(context = "NoSQLThesisProvider") NoSQLConfigProvider cfgProvider) {
		super(cfgProvider);
	}

}
