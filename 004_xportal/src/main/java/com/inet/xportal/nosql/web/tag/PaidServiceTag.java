/*
 * Block tag named paidService that checks whether the current firm has a given fee service. It
 * reads the firm prefix from the action and the service identifier from the first tag argument.
 */
package com.inet.xportal.nosql.web.tag;

import com.inet.xportal.nosql.web.bo.FirmFeeServiceBO;
import com.inet.xportal.web.annotation.XPortalCloudTag;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.tag.CloudTag;
import com.inet.xportal.web.tag.TagType;

import java.io.IOException;
import java.io.Writer;
import java.util.List;

import org.apache.shiro.util.CollectionUtils;
import org.apache.velocity.exception.MethodInvocationException;
import org.apache.velocity.exception.ParseErrorException;
import org.apache.velocity.exception.ResourceNotFoundException;

@XPortalCloudTag(name = "paidService", type = TagType.BLOCK)
public class PaidServiceTag extends CloudTag{

	@Override
	protected boolean render(List<Object> params, Writer writer) throws ResourceNotFoundException, ParseErrorException, MethodInvocationException, IOException {
		// A null or empty argument list yields false before any lookup.
		if(CollectionUtils.isEmpty(params)) return false;
		// The business object is fetched from the web context cache on each render rather than
		// injected.
		FirmFeeServiceBO ffs = WebContext.INSTANCE.cache().getBean(FirmFeeServiceBO.class);
		return ffs.existed(action.getFirmPrefix(), String.valueOf(params.get(0)));
	}

}
