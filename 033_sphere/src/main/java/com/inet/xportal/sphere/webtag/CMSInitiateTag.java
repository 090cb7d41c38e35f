/*
 * Block tag whose render result is true only while the site BO reports no published site. It
 * writes nothing itself, and because it extends CloudTag directly it runs without the ctx check of
 * the CMS base tag.
 */
package com.inet.xportal.sphere.webtag;

import com.inet.xportal.sphere.bo.CMSSiteBO;
import com.inet.xportal.web.annotation.XPortalCloudTag;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.tag.CloudTag;
import com.inet.xportal.web.tag.TagType;

import java.io.IOException;
import java.io.Writer;
import java.util.List;

import org.apache.velocity.exception.MethodInvocationException;
import org.apache.velocity.exception.ParseErrorException;
import org.apache.velocity.exception.ResourceNotFoundException;

/**
 * block tag, rendered only while no site is published
 *
 */
@XPortalCloudTag(name = "cmsInitiate", type = TagType.BLOCK)
public class CMSInitiateTag extends CloudTag {

	@Override
	protected boolean render(List<Object> params, Writer writer) throws ResourceNotFoundException, ParseErrorException, MethodInvocationException, IOException {	
		CMSSiteBO bizSite = (CMSSiteBO) WebContext.INSTANCE.cache().getBean(CMSSiteBO.class);
		// The result is the negation of existedPublished, so publishing a site turns this block's
		// result to false.
		return !bizSite.existedPublished();
	}

}
