/*
 * Stores a named menu path in the parser variables and, when a widget id is given, renders that
 * widget with any further parameters. Nothing happens without a page context.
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

@XPortalPresentationTag
public class MenuTag extends BaseTag {

	@Override
	public String getName() {
		return "menu";
	}

	@Override
	protected void render(List<String> parameters, String body,
			ParserContext vars, Writer outer)
			throws ResourceNotFoundException, ParseErrorException,
			MethodInvocationException, IOException {
		if (CollectionUtils.isEmpty(parameters) || parameters.size() < 1)
			return;
		if (pageCtx == null)
			return;
		String name = (String) parameter(0);
		// With a single parameter, the stored path is "#".
		String path = parameters.size() == 1 ? "#" : (String) parameter(1);
		Map<String, Object> evctx = getParserVariables(vars);
		evctx.put(name, path);
		setParserVariables(vars, evctx);

		if (parameters.size() > 2) {
			String item = (String) parameter(2);// widget id in configure
			// In debug mode the widget is not rendered, but the path is still stored.
			if (!vars.debug()) {
				// #widget(widgetId, *Parameters)
				String defined = "\"" + item + "\"";
				// Parameters from the fourth on are appended raw after the quoted widget id;
				// ('m','/p','w1','$a') gives #widget("w1",$a).
				for (int i = 3; i < parameters.size(); i++) {
					defined += "," + parameters.get(i);
				}
				this.evaluate(vars, String.format(
						"#widget(%s)\n", defined), outer);
			}
		}
	}

}
