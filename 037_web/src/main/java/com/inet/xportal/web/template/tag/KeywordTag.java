/*
 * Renders a keywords tag whose JSON parameter maps element names to template text. Each value is
 * evaluated against the Velocity context. When the result is not empty, it is written to the page
 * header writer as an element named by its key, and a title or description value is also stored as
 * the context's description.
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
 * The "keywords" tag is following, as it:
 * 
 * <pre>
 * #keywords('{"author":"$info", "description":"content $var"}')
 * </pre>
 * <p>
 * The json object declared dynamically, and you can refer the context
 * parameter out of ${...} decoration
 * </p>
 * 
 */
@XPortalPresentationTag
public class KeywordTag extends BaseTag {

	@Override
	public String getName() {
		return "keywords";
	}

	@Override
	protected void render(List<String> parameters, String body,
			ParserContext vars, Writer outer)
			throws ResourceNotFoundException, ParseErrorException,
			MethodInvocationException, IOException {
		if (CollectionUtils.isEmpty(parameters))
			return;
		// Only the first parameter is read, and it is parsed as a JSON object.
		JSONObject variables = JSONObject
				.fromObject(parameters.get(0));
		Iterator<?> keys = variables.keys();
		String value;
		while (keys.hasNext()) {
			String key = String.valueOf(keys.next());
			// Values are evaluated as template text, so "$info" becomes its context value, and
			// empty results are skipped.
			value = evaluate(vars.getContext(), variables.getString(key));
			if (StringUtils.hasLength(value)) {
				if ("title".equalsIgnoreCase(key)) {
					vars.setDescription(value);
				} else if ("description".equalsIgnoreCase(key)) {
					vars.setDescription(value);
				}
				// Without a page context or header writer, the description is still stored but
				// nothing is written; key "author" with value "X" writes <author>X</author>.
				if (pageCtx != null && pageCtx.getHdrWriter() != null)
					pageCtx.getHdrWriter().write(
							String.format("<%s>%s</%s>\n", key, value, key));
			}
		}
	}
}
