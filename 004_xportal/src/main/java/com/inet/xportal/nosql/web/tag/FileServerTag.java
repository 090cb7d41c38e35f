/*
 * Block tag named fileserver whose render result depends only on whether the page context has a
 * file server value.
 */
package com.inet.xportal.nosql.web.tag;

import com.inet.xportal.web.annotation.XPortalCloudTag;
import com.inet.xportal.web.tag.CloudTag;
import com.inet.xportal.web.tag.TagType;

import java.io.IOException;
import java.io.Writer;
import java.util.List;

import org.apache.shiro.util.StringUtils;
import org.apache.velocity.exception.MethodInvocationException;
import org.apache.velocity.exception.ParseErrorException;
import org.apache.velocity.exception.ResourceNotFoundException;

@XPortalCloudTag(name = "fileserver", type = TagType.BLOCK)
public class FileServerTag extends CloudTag {

	@Override
	protected boolean render(List<Object> params, Writer writer) throws ResourceNotFoundException, ParseErrorException, MethodInvocationException, IOException {
		// True when fileserver() returns a non-null string of length at least one; neither params
		// nor writer is used.
		return StringUtils.hasLength(getContextDTO().fileserver());
	}

}
