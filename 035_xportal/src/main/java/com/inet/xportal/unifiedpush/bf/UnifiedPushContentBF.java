/*
 * Supplies the unified push content context: it hands the configuration provider bound as
 * UnifiedPushProvider to the base class and reports itself as a database context.
 */
package com.inet.xportal.unifiedpush.bf;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.provider.NoSQLConfigProvider;
import com.inet.xportal.web.context.ApplicationContext;
import com.inet.xportal.web.context.ContentContext;

import javax.inject.Inject;
import javax.inject.Named;

@Named("UnifiedPushContentBF")
@ContentContext(context = "UnifiedPushContext")
public class UnifiedPushContentBF extends MagicContentBF {

	@Inject
	protected UnifiedPushContentBF(@ApplicationContext(context = "UnifiedPushProvider") NoSQLConfigProvider configProvider) {
		super(configProvider);
	}

	@Override
	protected boolean isDbContext() {
		// The value is constant, so every instance reports a database context.
		return true;
	}

}
