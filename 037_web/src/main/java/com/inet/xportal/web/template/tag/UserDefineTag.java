/*
 * Writes a user-defined element into the page header. The tag needs exactly two arguments, a page
 * context and a header writer. The first argument is the element name. The second is a JSON object
 * whose values are evaluated against the page context and become attributes. Values that evaluate
 * to an empty string are left out. For example "meta" with {"name":"author"} writes <meta
 * name="author" ></meta>.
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
 * <p>
 * User defined html tag (html tag, css, script, return data)
 * <p>
 * key: tag name, value: json of element
 * </p>
 */
@XPortalPresentationTag
public class UserDefineTag extends BaseTag {

	@Override
	public String getName() {
		return TagNames.USERDEFINED;
	}

	@Override
	protected void render(List<String> args, String argument, ParserContext context, Writer writer)
			throws ResourceNotFoundException, ParseErrorException, MethodInvocationException, IOException {
		// rending self defined tag into header tag
		if (!CollectionUtils.isEmpty(args) && args.size() == 2) {
			if (pageCtx != null && pageCtx.getHdrWriter() != null) {
				String tagName = (String) parameter(0);
				String elements = "";
				JSONObject pNode = JSONObject.fromObject(args.get(1));
				Iterator pKeys = pNode.keys();
				while (pKeys.hasNext()) {
					String key = String.valueOf(pKeys.next());
					// Each attribute value is itself a template, so it can use variables from the
					// page context.
					String strValue = evaluate(pageCtx.getContext(), pNode.getString(key));
					if (StringUtils.hasLength(strValue)) {
						// special attributes
						if ("title".equalsIgnoreCase(key)) {
							// Both "title" and "description", matched case-insensitively, pass
							// their value to the context description, and both are still written
							// as attributes.
							context.setDescription(strValue);
						}
						else if ("description".equalsIgnoreCase(key)) {
							context.setDescription(strValue);
						}
						elements += String.format(" %s=\"%s\" ", key, strValue);
					}
				}
				// Attribute values are inserted exactly as evaluated.
				pageCtx.getHdrWriter().write(String.format("<%s %s></%s>\n", tagName, elements, tagName));
			}
		}
	}
}
