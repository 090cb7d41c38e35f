/*
 * Content factory for the CloudFirm content context, built on MagicContentBF with the NoSQL
 * provider injected under the NoSQLCloudFirm application context; it adds no behaviour of its own.
 */
package com.inet.xportal.cloud.bf;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.provider.NoSQLConfigProvider;
import com.inet.xportal.web.context.ApplicationContext;
import com.inet.xportal.web.context.ContentContext;

import javax.inject.Inject;
import javax.inject.Named;

@Named("CloudFirmDataBF")
@ContentContext(context = "CloudFirm")
public class CloudFirmDataBF extends MagicContentBF {

	@Inject
	protected CloudFirmDataBF(@ApplicationContext(context = "NoSQLCloudFirm") NoSQLConfigProvider provider) {
		super(provider);
	}

}
