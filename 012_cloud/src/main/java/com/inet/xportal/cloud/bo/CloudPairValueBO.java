package com.inet.xportal.cloud.bo;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.AbstractPairValueBO;
import com.inet.xportal.web.context.ContentContext;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * 
 * PairValueBO
 */

@Named("CloudPairValueBO")
@ContentContext(context = "CloudPairValue")
public class CloudPairValueBO extends AbstractPairValueBO {

	/**
	 * Pairs are stored through the same CloudMngm backend used by ActivityNotifyBO and
	 * CloudDBPartitionBO.
	 */
	@Inject
	protected CloudPairValueBO(@ContentContext(context = "CloudMngm") MagicContentBF bf) {
		super(bf);
	}

}
