/*
 * Stores the first tag parameter as the page's style media in the parser variables, under the tag
 * name "media", and writes the map back to the context.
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
import java.util.Map;

import org.apache.shiro.util.CollectionUtils;

/**
 * Set style for page.
 */
@XPortalPresentationTag
public class StyleMediaTag extends BaseTag {

	@Override
	public String getName() {
		return TagNames.STYLEMEDIA;
	}

	@Override
	protected void render(List<String> args, String argument, ParserContext context, Writer writer)
			throws ResourceNotFoundException, ParseErrorException, MethodInvocationException, IOException {

		// Unlike most tags here, this runs only when pageCtx is null. Because Map.put replaces the
		// value, a second media tag overwrites the first.
		if(!CollectionUtils.isEmpty(args) && pageCtx==null) {
			@SuppressWarnings("rawtypes")
			Map styles = getParserVariables(context);
			styles.put(getName(),parameter(0));
			setParserVariables(context, styles);
		}
	}

}
