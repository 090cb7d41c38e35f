/*
 * Content factory for the CloudAPIKey content context, built on MagicContentBF with the NoSQL
 * provider injected under the NoSQLCloudAPIKey application context; all behaviour comes from the
 * base class.
 */
package com.inet.xportal.cloud.bf;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.provider.NoSQLConfigProvider;
import com.inet.xportal.web.context.ApplicationContext;
import com.inet.xportal.web.context.ContentContext;

import javax.inject.Inject;
import javax.inject.Named;

@Named("CloudAPIKeyContentBF")
@ContentContext(context = "CloudAPIKey")
public class CloudAPIKeyContentBF extends MagicContentBF {

	@Inject
	protected CloudAPIKeyContentBF(
			@ApplicationContext(context = "NoSQLCloudAPIKey") NoSQLConfigProvider provider) {
		super(provider);
	}

}
