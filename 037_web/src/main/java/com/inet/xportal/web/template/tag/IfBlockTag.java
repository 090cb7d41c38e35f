/*
 * Handles a "block" tag whose body is written to the page's CSS writer instead of the normal
 * output writer.
 */
package com.inet.xportal.web.template.tag;

import org.apache.velocity.exception.MethodInvocationException;
import org.apache.velocity.exception.ParseErrorException;
import org.apache.velocity.exception.ResourceNotFoundException;
import com.inet.xportal.web.annotation.XPortalPresentationTag;
import com.inet.xportal.web.template.ParserContext;

import java.io.IOException;
import java.io.Writer;
import java.util.List;

import org.apache.shiro.util.StringUtils;

@XPortalPresentationTag
public class IfBlockTag extends BaseTag {

	@Override
	public String getName() {
		return "block";
	}

	@Override
	public int getType() {
		// Type 1 is also returned by the xscript tag, which likewise uses its tag body.
		return 1;
	}

	@Override
	protected void render(List<String> parameters, String body,
			ParserContext vars, Writer outer)
			throws ResourceNotFoundException, ParseErrorException,
			MethodInvocationException, IOException {
		// Nothing is written when the body is empty or no page context is set.
		if (StringUtils.hasLength(body) && pageCtx != null)
			pageCtx.getCssWriter().write(body);
	}

}
