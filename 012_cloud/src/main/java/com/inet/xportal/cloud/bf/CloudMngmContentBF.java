/*
 * Content factory for the CloudMngm content context, backed by the NoSQLCloudMngm provider; the
 * activity, partition and pair-value business objects here inject a MagicContentBF qualified with
 * this same context.
 */
package com.inet.xportal.cloud.bf;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.provider.NoSQLConfigProvider;
import com.inet.xportal.web.context.ApplicationContext;
import com.inet.xportal.web.context.ContentContext;

import javax.inject.Inject;
import javax.inject.Named;

@Named("CloudMngmContentBF")
@ContentContext(context = "CloudMngm")
public class CloudMngmContentBF extends MagicContentBF {

	@Inject
	protected CloudMngmContentBF(@ApplicationContext(context = "NoSQLCloudMngm") NoSQLConfigProvider provider) {
		super(provider);
	}

}
