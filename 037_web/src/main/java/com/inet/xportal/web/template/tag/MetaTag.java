/*
 * Writes one meta element per key of its JSON parameter to the page header writer, after
 * evaluating each value against the Velocity context. It returns before parsing when there is no
 * page context or header writer, so in that case, unlike the keywords tag, it stores no
 * description either.
 */
package com.inet.xportal.web.template.tag;

import org.apache.velocity.exception.MethodInvocationException;
import org.apache.velocity.exception.ParseErrorException;
import org.apache.velocity.exception.ResourceNotFoundException;
import com.inet.xportal.web.annotation.XPortalPresentationTag;
import com.inet.xportal.web.template.ParserContext;

import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;
import java.util.List;

import net.sf.json.JSONObject;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

/**
 * 
 * The tag define as following as:
 * <pre>
 * #meta('{"name":"context value", "version":"context value"}')<br>
 * </pre>
 * 
 */
@XPortalPresentationTag
public class MetaTag extends BaseTag {

	@Override
	public String getName() {
		return "meta";
	}

	@Override
	protected void render(List<String> parameters, String body,
			ParserContext vars, Writer outer)
			throws ResourceNotFoundException, ParseErrorException,
			MethodInvocationException, IOException {
		if (CollectionUtils.isEmpty(parameters))
			return;
		if (pageCtx == null || pageCtx.getHdrWriter() == null)
			return;
		JSONObject variables = JSONObject
				.fromObject(parameters.get(0));
		Iterator<?> keys = variables.keys();
		String value;
		while (keys.hasNext()) {
			String key = String.valueOf(keys.next());
			value = evaluate(vars.getContext(), variables.getString(key));
			// Empty evaluated values write nothing, and a title or description value also becomes
			// the context description; {"version":"$v"} with v set to 2 writes <meta
			// name="version" content="2"></meta>.
			if (StringUtils.hasLength(value)) {
				if ("title".equalsIgnoreCase(key)) {
					vars.setDescription(value);
				} else if ("description".equalsIgnoreCase(key)) {
					vars.setDescription(value);
				}
				pageCtx.getHdrWriter().write(
						String.format(
								"<meta name=\"%s\" content=\"%s\"></meta>\n",
								key, value));
			}
		}
	}

}
